/*
 * Serializable description of one weekly matchup between two sides. It can describe the sides as
 * Team objects or as Franchise objects, and each as a named away/home pair and as a list. The
 * class keeps these four views independent, so callers must keep them consistent. The timing
 * fields gameSecondsRemaining and kickoff are plain strings.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class Matchup implements Serializable {

	public String week;
	public String leagueId;
	public String leagueName;
	public Team awayTeam;
	public Team homeTeam;
	/**
	 * Stored in the field teams but exposed through getTeam and setTeam, which use singular names
	 * for the list.
	 */
	public List<Team> teams;
	public Franchise awayFranchise;
	public Franchise homeFranchise;
	/**
	 * Named franchise but holds a list, and setFranchise replaces it without touching
	 * awayFranchise or homeFranchise.
	 */
	public List<Franchise> franchise;
	public String gameSecondsRemaining;
	public String kickoff;
	
	public Matchup() {
	}

	public Franchise getAwayFranchise() {
		return awayFranchise;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}

	public List<Franchise> getFranchise() {
		return franchise;
	}

	public String getGameSecondsRemaining() {
		return gameSecondsRemaining;
	}

	public Franchise getHomeFranchise() {
		return homeFranchise;
	}

	public Team getHomeTeam() {
		return homeTeam;
	}

	public String getKickoff() {
		return kickoff;
	}

	public String getLeagueId() {
		return leagueId;
	}

	public String getLeagueName() {
		return leagueName;
	}

	/**
	 * Returns the teams list, which is null until setTeam runs.
	 */
	public List<Team> getTeam() {
		return teams;
	}

	public String getWeek() {
		return week;
	}

	public void setAwayFranchise(Franchise awayFranchise) {
		this.awayFranchise = awayFranchise;
	}

	public void setAwayTeam(Team awayTeam) {
		this.awayTeam = awayTeam;
	}

	public void setFranchise(List<Franchise> franchise) {
		this.franchise = franchise;
	}

	public void setGameSecondsRemaining(String gameSecondsRemaining) {
		this.gameSecondsRemaining = gameSecondsRemaining;
	}

	public void setHomeFranchise(Franchise homeFranchise) {
		this.homeFranchise = homeFranchise;
	}

	public void setHomeTeam(Team homeTeam) {
		this.homeTeam = homeTeam;
	}

	public void setKickoff(String kickoff) {
		this.kickoff = kickoff;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public void setTeam(List<Team> teams) {
		this.teams = teams;
	}

	public void setWeek(String week) {
		this.week = week;
	}
	
}
