/*
 * Serializable holder for one trade offer: a description, the franchise it is offered to, the
 * offering team, and what each side gives up and receives. Every field is a plain String with a
 * matching getter and setter, none of which check or convert values.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Trade implements Serializable {
    public String description;

    public String offeredTo;

    public String offeringTeam;

    /**
     * Each side is one String, not a list, so any per-item handling is up to the caller.
     */
    public String willGiveUp;

    public String willReceive;

    public String getDescription() {
        return description;
    }

    public String getOfferedTo() {
        return offeredTo;
    }

    public String getOfferingTeam() {
        return offeringTeam;
    }

    public String getWillGiveUp() {
        return willGiveUp;
    }

    public String getWillReceive() {
        return willReceive;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOfferedTo(String offeredTo) {
        this.offeredTo = offeredTo;
    }

    public void setOfferingTeam(String offeringTeam) {
        this.offeringTeam = offeringTeam;
    }

    public void setWillGiveUp(String willGiveUp) {
        this.willGiveUp = willGiveUp;
    }

    public void setWillReceive(String willReceive) {
        this.willReceive = willReceive;
    }
}
