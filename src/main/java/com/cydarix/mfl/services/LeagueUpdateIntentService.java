/*
 * Refreshes every league saved in LeagueRepository by fetching current information through
 * LeagueService and saving it back. IntentService runs onHandleIntent on its own worker thread, so
 * the blocking network calls made for each league stay off the main thread, and queued intents are
 * handled one at a time.
 */
package com.cydarix.mfl.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.utilities.Constants;

import java.util.List;

public class LeagueUpdateIntentService extends IntentService {
    public LeagueUpdateIntentService() {
        super("LeagueUpdateIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(Constants.AppName, "Entering LeagueUpdateIntentService");

        try {
            LeagueService leagueService = new LeagueService();

            LeagueRepository repository = new LeagueRepository(this);

            List<League> leaguesInDb = repository.getLeagues();

            // A null or empty list means there is nothing to refresh, and the method goes straight
            // to its closing log line.
            if (leaguesInDb != null && leaguesInDb.size() > 0) {
                for (League cachedLeague : leaguesInDb) {
                    try {
                        Log.d(Constants.AppName, String.format("Updating '%s'", cachedLeague.getName()));

                        League league = leagueService.getLeagueInformation(cachedLeague);

                        // A null result leaves the cached copy in the repository untouched.
                        if (league != null) {
                            // These three values are carried over from the cached league so that
                            // the saved record keeps the server id and auth token that BaseService
                            // uses to choose the host and send the cookie on later calls.
                            league.setMflBaseServerId(cachedLeague.getMflBaseServerId());
                            league.setFranchiseId(cachedLeague.getFranchiseId());
                            league.setFranchiseAuthToken(cachedLeague.getFranchiseAuthToken());

                            repository.saveLeague(league);
                        }
                    } catch (Exception ex) {
                        // One league failing leaves the others to be checked.
                        Log.e(Constants.AppName, String.format("Error in LeagueUpdateIntentService for '%s'", cachedLeague.getName()), ex);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Only a failure outside the per-league updates, such as reading the saved leagues,
            // ends the whole run.
            Log.e(Constants.AppName, "Error in LeagueUpdateIntentService", ex);
        }

        Log.d(Constants.AppName, "Leaving LeagueUpdateIntentService");
    }
}
