/*
 * Serializable description of a proposed trade between an offering side and a receiving side, each
 * holding a Franchise, a list of Players, a list of DraftPicks and a BlindBid. The lists and blind
 * bids are created empty at construction, so their getters return non-null objects until a setter
 * stores null. The franchises and string fields start null. The willGiveUp and willReceive strings
 * sit alongside the structured lists and are set separately from them.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PendingTrade implements Serializable {

	public String expires;
	/**
	 * offeredto and offeringteam are plain strings, set independently of the receivingFranchise
	 * and offeringFranchise objects.
	 */
	public String offeredto;
	public String comments;
	public String offeringteam;
	public Franchise offeringFranchise;
	public List<Player> offeringPlayers = new ArrayList<Player>();
	public List<DraftPick> offeringPicks = new ArrayList<DraftPick>();
	/**
	 * Starts as a fresh BlindBid whose value is null, so getOfferingBlindBid().getValue() is null
	 * until a value is set.
	 */
	public BlindBid offeringBlindBid = new BlindBid();
	/**
	 * Exposed through getWill_give_up and setWill_give_up, and willReceive likewise through the
	 * Will_receive pair.
	 */
	public String willGiveUp;
	public String willReceive;
	public Franchise receivingFranchise;
	public List<Player> receivingPlayers = new ArrayList<Player>();
	public List<DraftPick> receivingPicks = new ArrayList<DraftPick>();
	public BlindBid receivingBlindBid = new BlindBid();
	
	public PendingTrade() {
	}

	public String getComments() {
		return comments;
	}

	public String getExpires() {
		return expires;
	}

	public String getOfferedto() {
		return offeredto;
	}

	public BlindBid getOfferingBlindBid() {
		return offeringBlindBid;
	}

	public Franchise getOfferingFranchise() {
		return offeringFranchise;
	}

	public List<DraftPick> getOfferingPicks() {
		return offeringPicks;
	}

	/**
	 * Returns the live list, so adding a Player here adds it to the trade itself.
	 */
	public List<Player> getOfferingPlayers() {
		return offeringPlayers;
	}

	public String getOfferingteam() {
		return offeringteam;
	}

	public BlindBid getReceivingBlindBid() {
		return receivingBlindBid;
	}

	public Franchise getReceivingFranchise() {
		return receivingFranchise;
	}

	public List<DraftPick> getReceivingPicks() {
		return receivingPicks;
	}

	public List<Player> getReceivingPlayers() {
		return receivingPlayers;
	}

	public String getWill_give_up() {
		return willGiveUp;
	}

	public String getWill_receive() {
		return willReceive;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setOfferedto(String offeredto) {
		this.offeredto = offeredto;
	}

	public void setOfferingBlindBid(BlindBid offeringBlindBid) {
		this.offeringBlindBid = offeringBlindBid;
	}

	public void setOfferingFranchise(Franchise offeringFranchise) {
		this.offeringFranchise = offeringFranchise;
	}

	public void setOfferingPicks(List<DraftPick> offeringPicks) {
		this.offeringPicks = offeringPicks;
	}

	/**
	 * Replaces the list reference, so the caller's list becomes the one this trade holds.
	 */
	public void setOfferingPlayers(List<Player> offeringPlayers) {
		this.offeringPlayers = offeringPlayers;
	}

	public void setOfferingteam(String offeringteam) {
		this.offeringteam = offeringteam;
	}

	public void setReceivingBlindBid(BlindBid receivingBlindBid) {
		this.receivingBlindBid = receivingBlindBid;
	}

	public void setReceivingFranchise(Franchise receivingFranchise) {
		this.receivingFranchise = receivingFranchise;
	}

	public void setReceivingPicks(List<DraftPick> receivingPicks) {
		this.receivingPicks = receivingPicks;
	}

	public void setReceivingPlayers(List<Player> receivingPlayers) {
		this.receivingPlayers = receivingPlayers;
	}

	public void setWill_give_up(String willGiveUp) {
		this.willGiveUp = willGiveUp;
	}

	public void setWill_receive(String willReceive) {
		this.willReceive = willReceive;
	}

}
