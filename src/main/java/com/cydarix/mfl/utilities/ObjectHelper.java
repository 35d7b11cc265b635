/*
 * Process-wide static state shared across the app: per-league player lists and free-agent lists
 * keyed by League objects, two boolean flags, and two player lists. Nothing here is synchronised,
 * and all of it is lost when the process ends.
 */
package com.cydarix.mfl.utilities;

import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjectHelper {
    public static HashMap<League, ArrayList<Player>> allPlayers = new HashMap<>();
    public static HashMap<League, ArrayList<Player>> freeAgents = new HashMap<>();
    public static boolean hasPremium = false;
    public static boolean underLockdown = false;
    public static List<Player> playersWhosHot = null;
    public static List<Player> playersWhosCold = null;
}
