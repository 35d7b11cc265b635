/*
 * Serializable pairing of a Franchise object with its last activity, kept as an unparsed string.
 * Both fields stay null until their setters run.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class OwnerActivity implements Serializable {

	public Franchise franchise;
	public String lastActivity;
	
	public OwnerActivity () {
	}

	public Franchise getFranchise() {
		return franchise;
	}

	public String getLastActivity() {
		return lastActivity;
	}

	public void setFranchise(Franchise franchise) {
		this.franchise = franchise;
	}

	public void setLastActivity(String lastActivity) {
		this.lastActivity = lastActivity;
	}
}
