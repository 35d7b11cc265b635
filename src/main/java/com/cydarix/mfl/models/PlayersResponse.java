/*
 * Serializable wrapper pairing a list of Player objects with a timestamp string; the list is
 * stored by reference, not copied, and stays null until set.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;
import java.util.List;

public class PlayersResponse implements Serializable {
    public List<Player> players;

    public String timestamp;

    public List<Player> getPlayers() {
        return players;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
