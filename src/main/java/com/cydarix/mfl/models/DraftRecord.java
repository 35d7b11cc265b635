/*
 * Serializable record of one draft selection that holds both the raw franchise and player ids and,
 * separately, the resolved Franchise and Player objects. The two pairs are set independently, so
 * nothing ties franchiseId to franchise.getId(). Callers fill every field through setters after
 * the empty constructor.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class DraftRecord implements Serializable {

	public String timestamp;
	public String round;
	public String pick;
	/**
	 * These ids are plain strings, and the matching objects below may stay null when only ids are
	 * set.
	 */
	public String franchiseId;
	public String playerId;
	public Franchise franchise;
	public Player player;
	
	public DraftRecord() {
	}

	public Franchise getFranchise() {
		return franchise;
	}

	public String getFranchiseId() {
		return franchiseId;
	}

	public String getPick() {
		return pick;
	}

	public Player getPlayer() {
		return player;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getRound() {
		return round;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setFranchise(Franchise franchise) {
		this.franchise = franchise;
	}

	public void setFranchiseId(String franchiseId) {
		this.franchiseId = franchiseId;
	}

	public void setPick(String pick) {
		this.pick = pick;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
