/*
 * Downloads the full player list and average draft position data in the background, merges them by
 * player id and writes the result to the players table. A non-cancelable progress dialog shows
 * each stage. The player response timestamp is saved to shared preferences before the ADP data is
 * fetched.
 */
package com.cydarix.mfl.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.PlayersResponse;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.utilities.Constants;

import java.util.HashMap;
import java.util.List;

public class LoadPlayersTask extends AsyncTask<Void, String, Void> {

  public Context context;
  public ProgressDialog progressDialog;

  public LoadPlayersTask(Context context) {
    this.context = context;
  }

  @Override
  public void onPreExecute() {
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(false);
    progressDialog.setTitle("NFL Player Dataset");
    progressDialog.setIndeterminate(true);
    progressDialog.show();
  }

  @Override
  public Void doInBackground(Void... voids) {
    try {
      publishProgress("Downloading player data...");

      final HashMap<String, Player> playersMap = new HashMap<>();
      PlayerService playerService = new PlayerService();
      PlayersResponse playersResponse = playerService.getPlayers(null);

      SharedPreferences pref = context.getSharedPreferences(Constants.SharedPrefsName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      // commit writes synchronously, and it runs before the later steps, so the timestamp stays
      // stored even if the ADP download or the save then fails.
      editor.putString(Constants.SharedPrefsPlayersSince, playersResponse.getTimestamp());
      editor.commit(); // commit changes

      List<Player> players = playersResponse.getPlayers();

      for (Player player : players) {
        playersMap.put(player.getId(), player);
      }

      publishProgress("Downloading ADP data...");
      List<Player> adpList = playerService.getAdp();

      publishProgress("Parsing ADP data...");
      for (Player adp : adpList) {
        // ADP entries whose id is absent from the downloaded player list are ignored; matched
        // players get all four draft statistics copied onto them.
        if (playersMap.containsKey(adp.getId())) {
          Player player = playersMap.get(adp.getId());
          player.setDraftsSelectedIn(adp.getDraftsSelectedIn());
          player.setAveragePick(adp.getAveragePick());
          player.setMinPick(adp.getMinPick());
          player.setMaxPick(adp.getMaxPick());
        }
      }

      publishProgress("Saving player data...");
      PlayerRepository playerRepository = new PlayerRepository(context);
      playerRepository.savePlayers(playersMap);
    } catch (Exception ex) {
      // Any failure is rethrown as an unchecked exception, so onPostExecute does not run.
      throw new RuntimeException(ex);
    }

    return null;
  }

  @Override
  public void onProgressUpdate(String... strings) {
    // Each publishProgress call passes a single message, so only the first argument is shown.
    progressDialog.setMessage(strings[0]);
  }

  @Override
  public void onPostExecute(Void result) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
}
