/*
 * Serializable holder for one roster transaction: its type, its timestamp, the franchise or
 * franchises involved, and lists of players grouped by what happened to them. The second-franchise
 * fields (franchise2 and the two GaveUp lists) sit beside the single-franchise lists, and which of
 * them a given transaction fills depends on how it was built. Every list is stored by reference as
 * passed to its setter. Any list never set stays null, so callers check for null before iterating.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class Transaction implements Serializable {
    public List<Player> activated;

    public List<Player> added;

    public List<Player> deactivated;

    public List<Player> demoted;

    public List<Player> dropped;

    public String franchise;

    public List<Player> franchise1GaveUp;

    public String franchise2;

    public List<Player> franchise2GaveUp;

    public List<Player> promoted;

    /**
     * The timestamp stays a String, so it must be parsed before two transactions are ordered by
     * time.
     */
    public String timestamp;

    /**
     * Type is free text; nothing here limits it to a known set of values.
     */
    public String type;

    public List<Player> getActivated() {
        return activated;
    }

    public List<Player> getAdded() {
        return added;
    }

    public List<Player> getDeactivated() {
        return deactivated;
    }

    public List<Player> getDemoted() {
        return demoted;
    }

    public List<Player> getDropped() {
        return dropped;
    }

    public String getFranchise() {
        return franchise;
    }

    public List<Player> getFranchise1GaveUp() {
        return franchise1GaveUp;
    }

    public String getFranchise2() {
        return franchise2;
    }

    public List<Player> getFranchise2GaveUp() {
        return franchise2GaveUp;
    }

    public List<Player> getPromoted() {
        return promoted;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public void setActivated(List<Player> activated) {
        this.activated = activated;
    }

    public void setAdded(List<Player> added) {
        this.added = added;
    }

    public void setDeactivated(List<Player> deactivated) {
        this.deactivated = deactivated;
    }

    public void setDemoted(List<Player> demoted) {
        this.demoted = demoted;
    }

    public void setDropped(List<Player> dropped) {
        this.dropped = dropped;
    }

    public void setFranchise(String franchise) {
        this.franchise = franchise;
    }

    public void setFranchise1GaveUp(List<Player> franchise1GaveUp) {
        this.franchise1GaveUp = franchise1GaveUp;
    }

    public void setFranchise2(String franchise2) {
        this.franchise2 = franchise2;
    }

    public void setFranchise2GaveUp(List<Player> franchise2GaveUp) {
        this.franchise2GaveUp = franchise2GaveUp;
    }

    public void setPromoted(List<Player> promoted) {
        this.promoted = promoted;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
