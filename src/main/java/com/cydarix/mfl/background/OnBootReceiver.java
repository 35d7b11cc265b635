/*
 * Schedules or cancels the repeating alarms that drive the draft and chat checks, based on user
 * preferences that both default to enabled. Running it again replaces the existing alarms, because
 * the same PendingIntents are rebuilt each time.
 */
package com.cydarix.mfl.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.cydarix.mfl.utilities.Constants;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // DraftReceiver
        Intent draftReceiverIntent = new Intent(context, DraftReceiver.class);
        // Request code 0 and flags 0 are the same whether setting or cancelling, so cancel matches
        // the scheduled PendingIntent.
        PendingIntent draftReceiverPendingIntent = PendingIntent.getBroadcast(context, 0, draftReceiverIntent, 0);
        boolean triggerBackgroundService = settings.getBoolean("triggerBackgroundService", true);

        if (triggerBackgroundService) {
            String timeBetweenChecks = settings.getString("timeBetweenChecks", "30");
            // The preference is stored as a string of minutes; the default "30" gives 30 × 60000 =
            // 1,800,000 ms. A non-numeric value throws NumberFormatException.
            int backgroundServiceTimeDelay = Integer.parseInt(timeBetweenChecks) * 60000; // minutes -> ms
            // The first draft check fires one minute after this runs, then repeats at the chosen
            // interval.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000L, backgroundServiceTimeDelay, draftReceiverPendingIntent);
        } else {
            alarmManager.cancel(draftReceiverPendingIntent);
        }

        // ChatReceiver
        Intent chatReceiverIntent = new Intent(context, ChatReceiver.class);
        PendingIntent chatReceiverPendingIntent = PendingIntent.getBroadcast(context, 0, chatReceiverIntent, 0);
        boolean triggerChatNotifications = settings.getBoolean("triggerChatNotifications", true);

        if (triggerChatNotifications) {
            // Chat checks start immediately and repeat every Constants.ChatDelay minutes.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), Constants.ChatDelay * 60000, chatReceiverPendingIntent);
        } else {
            alarmManager.cancel(chatReceiverPendingIntent);
        }
    }
}
