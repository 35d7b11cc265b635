package com.cydarix.mfl.models;

import java.io.Serializable;

/**
 * Serializable summary of one message thread with id, subject, franchise and lastPost strings.
 * lastPost is plain text, unlike MessagePost.postDate, so ordering threads by recency needs the
 * caller to parse it.
 */
public class MessageThread implements Serializable {

	public String id;
	public String lastPost;
	public String subject;
	public String franchise;
	
	public MessageThread() {
	}

	public String getFranchise() {
		return franchise;
	}

	public String getId() {
		return id;
	}

	public String getLastPost() {
		return lastPost;
	}

	public String getSubject() {
		return subject;
	}

	public void setFranchise(String franchise) {
		this.franchise = franchise;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastPost(String lastPost) {
		this.lastPost = lastPost;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
}
