/*
 * Checks, in a wakeful background service, whether it is the user's turn to draft in each saved
 * league, and posts a notification for each league where it is. No state is kept between runs, so
 * a pending turn is notified again on every run until the turn passes. A failure in one league is
 * logged and the loop moves on to the next.
 */
package com.cydarix.mfl.background;

import android.content.Intent;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.DraftService;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.NotificationHelper;

import java.util.List;

public class DraftBackgroundService extends WakefulIntentService {
    public DraftBackgroundService() {
        super("DraftBackgroundService");
    }

    @Override
    public void doWakefulWork(Intent intent) {
        try {
            Log.d(Constants.AppName, "Starting a DraftBackgroundService update.");
            LeagueRepository leagueRepository = new LeagueRepository(this);
            List<League> leagues = leagueRepository.getLeagues();
            DraftService draftService = new DraftService();

            for (League league : leagues) {
                try {
                    Object[] result = draftService.isItOwnersTurn("BackgroundService", league, league.getFranchiseId());

                    // Only the first element of the result decides; its text is compared to "true"
                    // ignoring case, so both a Boolean true and the string "TRUE" trigger a
                    // notification.
                    if (result != null && result[0].toString().toLowerCase().equals("true")) {
                        Intent activityIntent = new Intent(this, MainActivity.class);
                        // NO_HISTORY keeps the opened activity out of the back stack once the user
                        // leaves it.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        activityIntent.putExtra("League", league);
                        activityIntent.putExtra("OriginActivity", this.getClass().getName());
                        NotificationHelper.sendNotification(this, league, "It's your turn to draft in '" + league.getName() + "'", Constants.AppName, "Draft for '" + league.getName() + "'", activityIntent);
                    }
                } catch (Exception exception) {
                    // One league failing leaves the others to be checked.
                    Log.e(Constants.AppName, String.format("Error in DraftBackgroundService for '%s'", league.getName()), exception);
                }
            }

            Log.d(Constants.AppName, "Ending a DraftBackgroundService update.");
        } catch (Exception exception) {
            Log.e(Constants.AppName, "Error in DraftBackgroundService", exception);
        }
    }
}
