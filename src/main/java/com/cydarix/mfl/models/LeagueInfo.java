/*
 * Serializable wrapper for a list of League objects. The list is null until setLeague stores the
 * caller's list.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class LeagueInfo implements Serializable {

	public List<League> league;
	
	public LeagueInfo() {
	}

	public List<League> getLeague() {
		return league;
	}

	public void setLeague(List<League> leagues) {
		this.league = leagues;
	}
	
}
