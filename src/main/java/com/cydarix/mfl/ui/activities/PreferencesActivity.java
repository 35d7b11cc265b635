/*
 * Settings screen built from a preference resource, with four preferences wired to do work beyond
 * storing values. A reload entry starts LoadPlayersTask, and the chat-notification checkbox
 * schedules or cancels a repeating ChatReceiver broadcast. The background-service checkbox and the
 * check-interval list both go through setBackgroundAlarm to schedule or cancel a repeating
 * DraftReceiver broadcast. Each alarm is keyed by a PendingIntent built from request code 0 and
 * the receiver's intent, so rebuilding it refers to the same alarm: setRepeating replaces an
 * earlier schedule and cancel stops it.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.cydarix.mfl.R;
import com.cydarix.mfl.background.ChatReceiver;
import com.cydarix.mfl.background.DraftReceiver;
import com.cydarix.mfl.data.LoadPlayersTask;
import com.cydarix.mfl.utilities.Constants;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.activity_preferences);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        Preference reloadPlayersPreference = findPreference("reloadPlayers");
        reloadPlayersPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LoadPlayersTask task = new LoadPlayersTask(PreferencesActivity.this);
                task.execute();

                return true;
            }
        });

        CheckBoxPreference triggerChatPreference = (CheckBoxPreference)findPreference("triggerChatNotifications");
        triggerChatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this);
                AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(PreferencesActivity.this, ChatReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(PreferencesActivity.this, 0, i, 0);

                // The stored flag, true when absent, decides whether to schedule or cancel.
                // Constants.ChatDelay is treated as minutes: a value of 5 would give 5 * 60 * 1000
                // = 300000 ms between broadcasts, and the first one fires immediately.
                if(prefs.getBoolean("triggerChatNotifications", true)) {
                    long delay = Constants.ChatDelay * 60 * 1000;
                    mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), delay, pi);
                } else {
                    mgr.cancel(pi);
                }

                return true;
            }
        });

        CheckBoxPreference triggerBackgroundServicePreference = (CheckBoxPreference)findPreference("triggerBackgroundService");
        triggerBackgroundServicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passing null makes setBackgroundAlarm read the interval from stored preferences.
                setBackgroundAlarm(null);

                return true;
            }
        });

        ListPreference timeBetweenChecksPreference = (ListPreference)findPreference("timeBetweenChecks");
        timeBetweenChecksPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the new value is saved, so the value is passed
                // in rather than read back from preferences.
                setBackgroundAlarm(newValue.toString());
                return true;
            }
        });
    }

    /**
     * Schedules the draft-check alarm when the background service flag is on (default true),
     * otherwise cancels it. The interval is in minutes and comes from timeBetweenChecks or the
     * stored value (default "30"); a non-numeric string makes parseInt throw.
     */
    public final void setBackgroundAlarm(String timeBetweenChecks) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent i = new Intent(this, DraftReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        if(prefs.getBoolean("triggerBackgroundService", true)) {
            long delay = 60 * 1000;

            if(timeBetweenChecks == null) {
                // With the default "30": 60 * 1000 * 30 = 1800000 ms, so a check every 30 minutes.
                delay *= Integer.parseInt(prefs.getString("timeBetweenChecks", "30"));
            } else {
                delay *= Integer.parseInt(timeBetweenChecks);
            }

            // The first broadcast comes one minute from now and then repeats every delay; the
            // wakeup type lets it fire while the device sleeps.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, delay, pi);
        } else {
            mgr.cancel(pi);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
