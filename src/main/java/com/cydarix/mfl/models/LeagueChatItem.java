/*
 * Serializable chat message with its id, recipient, posting date, sender franchise and text, all
 * as strings. franchise is a plain string rather than a Franchise object, so any lookup of the
 * sender's details happens outside this class.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class LeagueChatItem implements Serializable {
	
	public String id;
	public String to;
	public String datePosted;
	public String franchise;
	public String message;
	
	public LeagueChatItem() {
	}

	public String getDatePosted() {
		return datePosted;
	}

	public String getFranchise() {
		return franchise;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getTo() {
		return to;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public void setFranchise(String franchise) {
		this.franchise = franchise;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
