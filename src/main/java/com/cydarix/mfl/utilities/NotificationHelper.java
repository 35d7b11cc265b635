/*
 * Builds and posts one auto-cancelling notification for a league. It sets the given title, ticker
 * and body text and the app's small and large icons, and tapping the notification launches the
 * supplied intent. The league id, parsed as an integer, keys both the tap action and the posted
 * notification, so a non-numeric id throws NumberFormatException.
 */
package com.cydarix.mfl.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;

public class NotificationHelper {
    public static void sendNotification(Context context, League league, String tickerText, String notificationText, String notificationMessage, Intent intent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(notificationText)
                .setTicker(tickerText)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mfl_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mfl_square));

        // The league id is the request code too, so each league's notification keeps its own
        // extras; FLAG_UPDATE_CURRENT gives a newer one for the same league this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(league.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the league id as the notification id means a later call for the same league
        // replaces the earlier notification instead of adding a second one.
        manager.notify(Integer.parseInt(league.getId()), notificationBuilder.build());
    }
}
