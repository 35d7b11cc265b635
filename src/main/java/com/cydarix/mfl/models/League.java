/*
 * Serializable set of one league's settings held as strings, plus lists of positions, history,
 * divisions and franchises. The class does no parsing or validation: every week number, flag and
 * limit stays in whatever string form the caller sets, so comparisons such as startWeek against
 * endWeek need the caller to convert first. All fields start null, the four lists included, so
 * callers must set each list before iterating it.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class League implements Serializable {

	/**
	 * franchiseId and franchiseAuthToken are ordinary non-transient fields, so serializing a
	 * League also writes out the token.
	 */
	public String id;
	public String franchiseId;
	public String franchiseAuthToken;
	public String name;
	/**
	 * URL strings are stored verbatim, and nothing joins baseURL with homeURL or checks either
	 * form.
	 */
	public String baseURL;
	public String mflBaseServerId;
	public String homeURL;
	public String loadRosters;
	public String rosterSize;
	public String injuredReserve;
	public String rostersPerPlayer;
	public String taxiSquad;
	public String playerLimitUnit;
	/**
	 * Week numbers stay strings, so "10" sorts before "9" in a string comparison; parse them
	 * before comparing.
	 */
	public String startWeek;
	public String endWeek;
	public String h2h;
	public String currentWaiverType;
	public String draftLimitHours;
	public String lastRegularSeasonWeek;
	/**
	 * precision and lockout are only stored and returned; nothing in this class reads them.
	 */
	public String precision;
	public String lockout;
	public String standingsSort;
	/**
	 * The survivor pool and NFL pool settings each pair a flag or type with their own start and
	 * end weeks, kept apart from the league's startWeek and endWeek.
	 */
	public String survivorPool;
	public String survivorPoolStartWeek;
	public String survivorPoolEndWeek;
	public String nflPoolType;
	public String nflPoolStartWeek;
	public String nflPoolEndWeek;
	/**
	 * Unlike Franchise.players, these four lists start null, so a League that was never given them
	 * returns null from each getter.
	 */
	public List<Position> positions;
	public List<LeagueHistory> history;
	public List<Division> divisions;
	/**
	 * Each Franchise in this list carries its own players list.
	 */
	public List<Franchise> franchises;
	
	public League() {
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getCurrentWaiverType() {
		return currentWaiverType;
	}

	/**
	 * Returns the stored list, or null if setDivisions was never called.
	 */
	public List<Division> getDivisions() {
		return divisions;
	}

	public String getDraftLimitHours() {
		return draftLimitHours;
	}

	public String getEndWeek() {
		return endWeek;
	}

	/**
	 * Returns the stored token unchanged, with no encoding or expiry check.
	 */
	public String getFranchiseAuthToken() {
		return franchiseAuthToken;
	}

	public String getFranchiseId() {
		return franchiseId;
	}

	public List<Franchise> getFranchises() {
		return franchises;
	}

	public String getH2h() {
		return h2h;
	}

	/**
	 * Returns null until setHistory runs, and each LeagueHistory entry pairs a year with a url.
	 */
	public List<LeagueHistory> getHistory() {
		return history;
	}

	public String getHomeURL() {
		return homeURL;
	}

	public String getId() {
		return id;
	}

	public String getInjuredReserve() {
		return injuredReserve;
	}

	public String getLastRegularSeasonWeek() {
		return lastRegularSeasonWeek;
	}

	public String getLoadRosters() {
		return loadRosters;
	}

	public String getLockout() {
		return lockout;
	}

	public String getMflBaseServerId() {
		return mflBaseServerId;
	}

	public String getName() {
		return name;
	}

	public String getNflPoolEndWeek() {
		return nflPoolEndWeek;
	}

	public String getNflPoolStartWeek() {
		return nflPoolStartWeek;
	}

	public String getNflPoolType() {
		return nflPoolType;
	}

	public String getPlayerLimitUnit() {
		return playerLimitUnit;
	}

	public List<Position> getPositions() {
		return positions;
	}

	public String getPrecision() {
		return precision;
	}

	public String getRosterSize() {
		return rosterSize;
	}

	public String getRostersPerPlayer() {
		return rostersPerPlayer;
	}

	public String getStandingsSort() {
		return standingsSort;
	}

	public String getStartWeek() {
		return startWeek;
	}

	public String getSurvivorPool() {
		return survivorPool;
	}

	public String getSurvivorPoolEndWeek() {
		return survivorPoolEndWeek;
	}

	public String getSurvivorPoolStartWeek() {
		return survivorPoolStartWeek;
	}

	public String getTaxiSquad() {
		return taxiSquad;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setCurrentWaiverType(String currentWaiverType) {
		this.currentWaiverType = currentWaiverType;
	}

	public void setDivisions(List<Division> divisions) {
		this.divisions = divisions;
	}

	public void setDraftLimitHours(String draftLimitHours) {
		this.draftLimitHours = draftLimitHours;
	}

	public void setEndWeek(String endWeek) {
		this.endWeek = endWeek;
	}

	public void setFranchiseAuthToken(String franchiseAuthToken) {
		this.franchiseAuthToken = franchiseAuthToken;
	}

	public void setFranchiseId(String franchiseId) {
		this.franchiseId = franchiseId;
	}

	/**
	 * Stores the caller's list itself, so later edits to it are visible through getFranchises.
	 */
	public void setFranchises(List<Franchise> franchises) {
		this.franchises = franchises;
	}

	public void setH2h(String h2h) {
		this.h2h = h2h;
	}

	public void setHistory(List<LeagueHistory> history) {
		this.history = history;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInjuredReserve(String injuredReserve) {
		this.injuredReserve = injuredReserve;
	}

	public void setLastRegularSeasonWeek(String lastRegularSeasonWeek) {
		this.lastRegularSeasonWeek = lastRegularSeasonWeek;
	}

	public void setLoadRosters(String loadRosters) {
		this.loadRosters = loadRosters;
	}

	public void setLockout(String lockout) {
		this.lockout = lockout;
	}

	public void setMflBaseServerId(String mflBaseServerId) {
		this.mflBaseServerId = mflBaseServerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNflPoolEndWeek(String nflPoolEndWeek) {
		this.nflPoolEndWeek = nflPoolEndWeek;
	}

	public void setNflPoolStartWeek(String nflPoolStartWeek) {
		this.nflPoolStartWeek = nflPoolStartWeek;
	}

	public void setNflPoolType(String nflPoolType) {
		this.nflPoolType = nflPoolType;
	}

	public void setPlayerLimitUnit(String playerLimitUnit) {
		this.playerLimitUnit = playerLimitUnit;
	}

	/**
	 * Like the other list setters, this keeps the passed list rather than copying it.
	 */
	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public void setRosterSize(String rosterSize) {
		this.rosterSize = rosterSize;
	}

	public void setRostersPerPlayer(String rostersPerPlayer) {
		this.rostersPerPlayer = rostersPerPlayer;
	}

	public void setStandingsSort(String standingsSort) {
		this.standingsSort = standingsSort;
	}

	public void setStartWeek(String startWeek) {
		this.startWeek = startWeek;
	}

	public void setSurvivorPool(String survivorPool) {
		this.survivorPool = survivorPool;
	}

	public void setSurvivorPoolEndWeek(String survivorPoolEndWeek) {
		this.survivorPoolEndWeek = survivorPoolEndWeek;
	}

	public void setSurvivorPoolStartWeek(String survivorPoolStartWeek) {
		this.survivorPoolStartWeek = survivorPoolStartWeek;
	}

	public void setTaxiSquad(String taxiSquad) {
		this.taxiSquad = taxiSquad;
	}

}
