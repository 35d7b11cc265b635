/*
 * Serializable entry linking a Player to an injury status, free-text details and a last-updated
 * string. All four fields start null and are set one by one. None is parsed, so the update time
 * stays in its source text form.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class InjuryReport implements Serializable {

	public String lastUpdated;
	public Player player;
	public String status;
	public String details;
	
	public InjuryReport() {
		
	}

	public String getDetails() {
		return details;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public Player getPlayer() {
		return player;
	}

	public String getStatus() {
		return status;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
