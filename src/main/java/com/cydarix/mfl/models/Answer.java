/*
 * Mutable serializable holder for one answer's id, text and vote count, all kept as strings and
 * filled through setters after the no-argument constructor.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Answer implements Serializable {
	public String id;
	public String text;
	public String votes;
	
	public Answer() {
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getVotes() {
		return votes;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}	
	
}
