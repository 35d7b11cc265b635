/*
 * Serializable record of one draft pick: year, round and pick number kept as strings, plus the
 * owning Franchise object. It is created empty and filled through setters, and nothing is parsed
 * or checked, so every field stays null until set.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class DraftPick implements Serializable {
	public String id;
	public String year;
	public String round;
	public String pick;
	public Franchise franchise;
	
	public DraftPick() {
	}

	public Franchise getFranchise() {
		return franchise;
	}

	public String getId() {
		return id;
	}

	public String getPick() {
		return pick;
	}

	public String getRound() {
		return round;
	}

	public String getYear() {
		return year;
	}

	public void setFranchise(Franchise franchise) {
		this.franchise = franchise;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPick(String pick) {
		this.pick = pick;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
