/*
 * Checks each saved league's chat in a wakeful background service and notifies when the newest
 * message has changed since the last run. For each league it reads the stored chat, fetches the
 * current one, and compares the ids of their first items. It then stores the fetched chat as the
 * baseline for the next run.
 */
package com.cydarix.mfl.background;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.cydarix.mfl.data.LeagueChatRepository;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.NotificationHelper;

import java.util.List;

public class ChatBackgroundService extends WakefulIntentService {
    public ChatBackgroundService() {
        super("ChatBackgroundService");
    }

    @Override
    public void doWakefulWork(Intent intent) {
        try {
            Log.d(Constants.AppName, "Starting a ChatBackgroundService update.");
            LeagueService leagueService = new LeagueService();
            LeagueRepository leagueRepository = new LeagueRepository(this);
            List<League> leagues = leagueRepository.getLeagues();

            for (League league : leagues) {
                try {
                    LeagueChatRepository chatRepository = new LeagueChatRepository(this);
                    List<LeagueChatItem> previousChat = chatRepository.getLeagueChat(league);
                    List<LeagueChatItem> chat = leagueService.getLeagueChat(league);

                    if (chat != null && chat.size() > 0) {
                        LeagueChatItem latestChatItem = chat.get(0);

                        // With no stored chat there is no baseline, so a newly added league's chat
                        // is saved silently on its first run.
                        if (previousChat != null && previousChat.size() > 0) {
                            LeagueChatItem previousChatItem = previousChat.get(0);

                            // Index 0 of each list is taken as the newest message, and only its id
                            // is compared.
                            if (!latestChatItem.getId().equals(previousChatItem.getId())) {
                                String contextTitle = String.format("%s", league.getName());
                                String contextText = "New chat messages.";

                                // A size gap of exactly one is read as one new message, for
                                // example 5 stored and 6 fetched, and is shown as franchise and
                                // text; a gap such as 5 to 8 keeps the generic text.
                                if (chat.size() - previousChat.size() == 1) {
                                    // Html.fromHtml turns any markup in the franchise name into
                                    // styled text before formatting.
                                    contextText = String.format("%s: %s", Html.fromHtml(chat.get(0).getFranchise()), chat.get(0).getMessage());
                                }

                                Intent activityIntent = new Intent(this, MainActivity.class);
                                activityIntent.putExtra("League", league);
                                activityIntent.putExtra("OriginActivity", this.getClass().getName());

                                NotificationHelper.sendNotification(this, league, contextText, contextTitle, contextText, activityIntent);
                            }
                        }

                        // The chat is saved only when the fetch returned messages, so an empty or
                        // null response keeps the older baseline.
                        chatRepository.saveLeagueChat(league, chat);
                    }
                } catch (Exception exception) {
                    // One league failing leaves the others to be checked.
                    Log.e(Constants.AppName, String.format("Error in ChatBackgroundService for '%s'", league.getName()), exception);
                }
            }

            Log.d(Constants.AppName, "Ending a ChatBackgroundService update.");
        } catch (Exception exception) {
            // Catches failures outside the per-league loop, such as loading the league list.
            Log.e(Constants.AppName, "Error in ChatBackgroundService", exception);
        }
    }
}
