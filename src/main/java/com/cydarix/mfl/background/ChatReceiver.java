/*
 * Alarm broadcast receiver that starts the chat check as wakeful work, but only below Android O;
 * on O and later the broadcast is ignored.
 */
package com.cydarix.mfl.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class ChatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WakefulIntentService.sendWakefulWork(context, ChatBackgroundService.class);
        }
    }
}
