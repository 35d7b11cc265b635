/*
 * Serializable holder for one team's game data: its id, pass and rush ranks for offense and
 * defense, whether it is at home, and its score. The ranks and the score are strings, so numeric
 * sorting needs parsing first. Home is a primitive boolean and reads false until set. No getter or
 * setter checks or converts a value.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Team implements Serializable {
    public String id;
    /**
     * Rank text sorts as text, so "10" comes before "2" unless the values are parsed to numbers.
     */
    public String passDefenseRank;
    public String passOffenseRank;
    public String rushDefenseRank;
    public String rushOffenseRank;
    public boolean home;
    /**
     * Score is a String here too, so two teams' scores must be parsed before they are compared or
     * added.
     */
    public String score;

    public String getId() {
        return id;
    }

    public String getPassDefenseRank() {
        return passDefenseRank;
    }

    public String getPassOffenseRank() {
        return passOffenseRank;
    }

    public String getRushDefenseRank() {
        return rushDefenseRank;
    }

    public String getRushOffenseRank() {
        return rushOffenseRank;
    }

    public String getScore() {
        return score;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassDefenseRank(String passDefenseRank) {
        this.passDefenseRank = passDefenseRank;
    }

    public void setPassOffenseRank(String passOffenseRank) {
        this.passOffenseRank = passOffenseRank;
    }

    public void setRushDefenseRank(String rushDefenseRank) {
        this.rushDefenseRank = rushDefenseRank;
    }

    public void setRushOffenseRank(String rushOffenseRank) {
        this.rushOffenseRank = rushOffenseRank;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
