/*
 * Mutable, serializable description of one franchise for standings, scoring and rosters. Every
 * statistic is a string. A few standings fields start at "0" or "W", so a reader sees a value
 * before any setter runs, while the rest start null. The players list starts empty and is replaced
 * wholesale by setPlayers, so a caller still holding the old list keeps a list the franchise no
 * longer uses.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Franchise implements Serializable {

	public String id;
	public String name;
	/**
	 * This is the only primitive field, and it is false until setHome is called.
	 */
	public boolean home;
	public String score;
	public String gameSecondsRemaining;
	public String playersYetToPlay;
	public String playersCurrentlyPlaying;
	public String division;
	public String wins;
	public String losses;
	public String draws;
	/**
	 * These string defaults give zero points, a "W" streak of length "0" and a power ranking of
	 * "0" until setters overwrite them. Passing null to those setters replaces the default with
	 * null.
	 */
	public String pointsForced = "0";
	public String pointsAllowed = "0";
	public String streakType = "W";
	public String streakLength = "0";
	public String powerRanking = "0";
	public String iscommish;
	public String waiverSortOrder;
	/**
	 * Starts as an empty ArrayList, so getPlayers does not return null unless setPlayers(null) has
	 * been called.
	 */
	public List<Player> players = new ArrayList<Player>();

	public Franchise() {
	}

	public String getDivision() {
		return division;
	}

	public String getDraws() {
		return draws;
	}

	public String getGameSecondsRemaining() {
		return gameSecondsRemaining;
	}

	public boolean isHome() {
		return home;
	}

	public String getId() {
		return id;
	}

	public String getIscommish() {
		return iscommish;
	}

	public String getLosses() {
		return losses;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this franchise's roster.
	 */
	public List<Player> getPlayers() {
		return players;
	}

	public String getPlayersCurrentlyPlaying() {
		return playersCurrentlyPlaying;
	}

	public String getPlayersYetToPlay() {
		return playersYetToPlay;
	}

	public String getPointsAllowed() {
		return pointsAllowed;
	}

	public String getPointsForced() {
		return pointsForced;
	}

	public String getPowerRanking() {
		return powerRanking;
	}

	public String getScore() {
		return score;
	}

	public String getStreakLength() {
		return streakLength;
	}

	public String getStreakType() {
		return streakType;
	}

	public String getWaiverSortOrder() {
		return waiverSortOrder;
	}

	public String getWins() {
		return wins;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setDraws(String draws) {
		this.draws = draws;
	}

	public void setGameSecondsRemaining(String gameSecondsRemaining) {
		this.gameSecondsRemaining = gameSecondsRemaining;
	}

	public void setHome(boolean home) {
		this.home = home;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIscommish(String iscommish) {
		this.iscommish = iscommish;
	}

	public void setLosses(String losses) {
		this.losses = losses;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getPlayers.
	 */
	public void setPlayers(List<Player> players) {
		this.players = players;
	}

	public void setPlayersCurrentlyPlaying(String playersCurrentlyPlaying) {
		this.playersCurrentlyPlaying = playersCurrentlyPlaying;
	}

	public void setPlayersYetToPlay(String playersYetToPlay) {
		this.playersYetToPlay = playersYetToPlay;
	}

	public void setPointsAllowed(String pointsAllowed) {
		this.pointsAllowed = pointsAllowed;
	}

	public void setPointsForced(String pointsForced) {
		this.pointsForced = pointsForced;
	}

	public void setPowerRanking(String powerRanking) {
		this.powerRanking = powerRanking;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setStreakLength(String streakLength) {
		this.streakLength = streakLength;
	}

	public void setStreakType(String streakType) {
		this.streakType = streakType;
	}

	public void setWaiverSortOrder(String waiverSortOrder) {
		this.waiverSortOrder = waiverSortOrder;
	}

	public void setWins(String wins) {
		this.wins = wins;
	}

}
