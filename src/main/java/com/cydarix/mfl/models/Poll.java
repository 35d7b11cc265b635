/*
 * Serializable holder for one poll: its author Franchise, expiry, id, question text, answer list,
 * and the two flags hasVoted and multipleChoice. Every field is public with a plain getter and
 * setter, and none of the setters check their input.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class Poll implements Serializable {
    public Franchise author;

    /**
     * Expiry is kept as text, so it must be parsed before being compared with a time.
     */
    public String expires;

    public String id;

    public String question;

    /**
     * Primitive booleans, so both flags read false until set.
     */
    public boolean hasVoted;

    public boolean multipleChoice;

    /**
     * Left null until setAnswers is called; the setter stores the caller's list itself, so later
     * changes to that list show through here.
     */
    public List<Answer> answers;

    public List<Answer> getAnswers() {
        return answers;
    }

    public Franchise getAuthor() {
        return author;
    }

    public String getExpires() {
        return expires;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isHasVoted() {
        return hasVoted;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setAuthor(Franchise author) {
        this.author = author;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setHasVoted(boolean hasVoted) {
        this.hasVoted = hasVoted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
