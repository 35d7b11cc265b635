/*
 * Refreshes the locally stored player list in the background. onHandleIntent reads the last server
 * timestamp from shared preferences, asks PlayerService for the players changed since then, copies
 * in average draft position data by player id, saves the result through PlayerRepository and then
 * records the new timestamp. Any exception is logged and not rethrown.
 */
package com.cydarix.mfl.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.PlayersResponse;
import com.cydarix.mfl.utilities.Constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlayerUpdateIntentService extends IntentService {

    public PlayerUpdateIntentService() {
        super("PlayerUpdateIntentService");
    }

    /**
     * IntentService calls this on a worker thread, one intent at a time, so the blocking network
     * calls here stay off the main thread. Nothing is read from the intent.
     */
    @Override
    public void onHandleIntent(Intent intent) {


        Log.d(Constants.AppName, "Entering PlayerUpdateIntentService");

        try {

            SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefsName, MODE_PRIVATE);
            // The empty default means a first run has no timestamp, and getPlayers then requests
            // the complete player list.
            String since = sharedPrefs.getString(Constants.SharedPrefsPlayersSince, "");

            PlayerService pService = new PlayerService();
            PlayersResponse pResp = pService.getPlayers(since);
            if (pResp.getPlayers() != null) {
                // ADP is fetched in full on every run, even when only changed players are being
                // updated.
                List<Player> adp = pService.getAdp();
                HashMap<String, Player> players = new HashMap<>();
                for (Player player : pResp.getPlayers()) {
                    if (player.getName().contains(", ")) {
                        List<String> nameList = Arrays.asList(player.getName().split(", "));
                        if ((nameList != null) && (nameList.size() == 2)) {
                            player.setName(String.format("%s %s", nameList.get(1), nameList.get(0)));
                        } else {
                            player.setName(player.getName());
                        }
                    } else {
                        player.setName(player.getName());
                    }
                    // Each player scans the whole ADP list, so the work grows with players times
                    // ADP entries; with no match the ADP fields stay as getPlayers left them.
                    for (Player adpPlayer : adp) {
                        if (player.getId().equals(adpPlayer.getId())) {
                            player.setDraftsSelectedIn(adpPlayer.getDraftsSelectedIn());
                            player.setAveragePick(adpPlayer.getAveragePick());
                            player.setMinPick(adpPlayer.getMinPick());
                            player.setMaxPick(adpPlayer.getMaxPick());
                        }
                    }
                    // Keyed by id, so a duplicate id keeps the last player seen.
                    players.put(player.getId(), player);
                }
                PlayerRepository pRepo = new PlayerRepository(getApplicationContext());
                pRepo.savePlayers(players);
                // The new timestamp is stored only once the players are saved, so after any
                // failure the next run asks again for the same changes.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(Constants.SharedPrefsPlayersSince, pResp.getTimestamp());
                editor.commit();
            }
        } catch (Exception e) {
            Log.e(Constants.AppName, "Error in PlayerUpdateIntentService", e);
        }

        Log.d(Constants.AppName, "Leaving PlayerUpdateIntentService");
    }

}
