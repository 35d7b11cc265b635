package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable forum post holding a body, the posting franchise as a string, and its time in two
 * forms: a java.util.Date postDate and a separate postTime string. The two time fields are set
 * independently, so nothing keeps them in agreement.
 */
public class MessagePost implements Serializable {
	
	public Date postDate;
	public String franchise;
	public String postTime;
	public String body;
	
	public MessagePost() {
	}

	public String getBody() {
		return body;
	}

	public String getFranchise() {
		return franchise;
	}

	public Date getPostDate() {
		return postDate;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFranchise(String franchise) {
		this.franchise = franchise;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

}
