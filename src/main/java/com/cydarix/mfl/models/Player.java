/*
 * Serializable data holder for one player's details: identity, roster role, game and scoring
 * figures, biographical and draft facts, pick statistics and salary. Every field is public and
 * also has a plain getter and setter, so code may read or write it either way, and no setter
 * checks or converts its input. Apart from rank (int) and starter (boolean), every value is kept
 * as text, so any arithmetic or ordering on scores, picks or seconds needs the caller to parse it
 * first. The draft year, round and pick each answer to two accessor spellings that share one
 * field.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Player implements Serializable {

    public String name;
    public String id;
    public String position;
    public String team;
    /**
     * Primitive int, so an unset rank reads as 0 rather than null, unlike the String fields, which
     * default to null.
     */
    public int rank;
    /**
     * Primitive boolean, so a player never marked reads as not a starter.
     */
    public boolean starter;
    /**
     * Score and projScore stay as strings; compare them only after parsing, since in text order
     * "10" sorts before "9".
     */
    public String score;
    public String status;
    /**
     * Held as text like the scores, so it must be parsed before use as a countdown.
     */
    public String gameSecondsRemaining;
    public String jersey;

    public String birthdate;
    public String height;
    public String weight;

    public String college;
    /**
     * Draft year, round and pick are each read and written by a camelCase pair and an underscore
     * pair of accessors, so setDraft_year("x") is what getDraftYear() then returns.
     */
    public String draftYear;
    public String draftRound;
    public String draftPick;

    /**
     * minPick, maxPick and averagePick hold pick statistics as text; a blank or non-numeric value
     * is stored unchanged because setters do not validate.
     */
    public String minPick;

    public String maxPick;

    public String averagePick;

    public String draftsSelectedIn;

    public String percent;

    public String twitterUsername;

    public String projScore;
    public String opposingInfo;

    public String opposingTeamInfo;

    public String overallPickInDraftManager;

    public String salary;

    public String getAveragePick() {
        return averagePick;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCollege() {
        return college;
    }

    public String getDraftPick() {
        return draftPick;
    }

    public String getDraftRound() {
        return draftRound;
    }

    public String getDraftYear() {
        return draftYear;
    }

    /**
     * Returns the same draftPick field as getDraftPick.
     */
    public String getDraft_pick() {
        return draftPick;
    }

    public String getDraft_round() {
        return draftRound;
    }

    public String getDraft_year() {
        return draftYear;
    }

    public String getDraftsSelectedIn() {
        return draftsSelectedIn;
    }

    public String getGameSecondsRemaining() {
        return gameSecondsRemaining;
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getJersey() {
        return jersey;
    }

    public String getMaxPick() {
        return maxPick;
    }

    public String getMinPick() {
        return minPick;
    }

    public String getName() {
        return name;
    }

    public String getOpposingInfo() {
        return opposingInfo;
    }

    public String getOpposingTeamInfo() {
        return opposingTeamInfo;
    }

    public String getOverallPickInDraftManager() {
        return overallPickInDraftManager;
    }

    public String getPercent() { return percent; }

    public String getPosition() {
        return position;
    }

    public String getProjScore() {
        return projScore;
    }

    public int getRank() {
        return rank;
    }

    public String getSalary() {
        return salary;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getTeam() {
        return team;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isStarter() {
        return starter;
    }

    public void setAveragePick(String averagePick) {
        this.averagePick = averagePick;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public void setDraftPick(String draftPick) {
            this.draftPick = draftPick;
    }

    public void setDraftRound(String draftRound) {
        this.draftRound = draftRound;
    }

    public void setDraftYear(String draftYear) {
        this.draftYear = draftYear;
    }

    /**
     * Writes draftPick exactly as setDraftPick does, so whichever of the two setters runs last
     * decides the value.
     */
    public void setDraft_pick(String draft_pick) {
        this.draftPick = draft_pick;
    }

    public void setDraft_round(String draft_round) {
        this.draftRound = draft_round;
    }

    public void setDraft_year(String draft_year) {
        this.draftYear = draft_year;
    }

    public void setDraftsSelectedIn(String draftsSelectedIn) {
        this.draftsSelectedIn = draftsSelectedIn;
    }

    public void setGameSecondsRemaining(String gameSecondsRemaining) {
        this.gameSecondsRemaining = gameSecondsRemaining;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJersey(String jersey) {
        this.jersey = jersey;
    }

    public void setMaxPick(String maxPick) {
        this.maxPick = maxPick;
    }

    public void setMinPick(String minPick) {
        this.minPick = minPick;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpposingInfo(String opposingInfo) {
        this.opposingInfo = opposingInfo;
    }

    public void setOpposingTeamInfo(String opposingTeamInfo) {
        this.opposingTeamInfo = opposingTeamInfo;
    }

    public void setOverallPickInDraftManager(String overallPickInDraftManager) {
        this.overallPickInDraftManager = overallPickInDraftManager;
    }

    public void setPercent(String percent) { this.percent = percent; }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setProjScore(String projScore) {
        this.projScore = projScore;
    }

    /**
     * The only setter taking an int, matching the primitive rank field.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStarter(boolean starter) {
        this.starter = starter;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setTwitterUsername(String twitterUsername) {
        this.twitterUsername = twitterUsername;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
