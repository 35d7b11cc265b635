/*
 * Runs the boot receiver, the chat and draft background services and the player update service
 * directly under Robolectric, and checks their alarms and notifications through shadows. signIn
 * and Screens.login come from the shared test helpers; a chat post made through LeagueService as
 * another franchise gives the chat check something new to report. openedSection follows a
 * notification's intent back into MainActivity after installing OwnedBilling and returns the class
 * of the section shown. The last test holds the database's write lock from a second connection so
 * that one save fails.
 */
package com.cydarix.mfl.background;

import static com.cydarix.mfl.ui.Screens.section;
import static com.cydarix.mfl.ui.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.cydarix.mfl.data.DatabaseHelper;
import com.cydarix.mfl.data.LeagueChatRepository;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.services.PlayerUpdateIntentService;
import com.cydarix.mfl.ui.OwnedBilling;
import com.cydarix.mfl.ui.Screens;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.ui.fragments.DraftRoomFragment;
import com.cydarix.mfl.ui.fragments.LeagueChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The boot alarms and the background checks with the notifications they post, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Writes both switches to the default preferences, runs the receiver as if at boot, and
     * returns the number of alarms the alarm manager now holds.
     */
    private int bootAlarms(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("triggerBackgroundService", on).putBoolean("triggerChatNotifications", on).commit();
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void bootSetsBothRepeatingAlarmsWhenTheSettingsAreOn() {
        assertEquals(2, bootAlarms(true));
        // The second boot with the switches off must leave none of the alarms set by the first.
        assertEquals(0, bootAlarms(false));
    }

    /** Opens the app from the notification, as a tap on it would. */
    private Class<?> openedSection(Notification notification) {
        // The saved intent inside the PendingIntent is what a tap on the notification would send.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        OwnedBilling.install();
        // The section's class shows which part of the app the intent opened.
        return section(Screens.start(MainActivity.class, intent)).getClass();
    }

    @Test
    public void aNewerChatMessagePostsANotificationThatOpensTheLeagueChat() {
        League league = signIn("12345", "ben", "0002");
        ChatBackgroundService service = Robolectric.buildService(ChatBackgroundService.class).create().get();
        // The first run stores the current chat without notifying, so no notification is expected
        // and the stored chat is not empty.
        service.doWakefulWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(new LeagueChatRepository(app).getLeagueChat(league).size() > 0);

        // Posted by another franchise after the first run, so the next check sees one newer
        // message.
        new LeagueService().postToLeagueChat(Screens.login("12345", "dee", "0004"), "Trade deadline is Friday", "everyone");
        service.doWakefulWork(new Intent());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The text is a franchise name, a colon and the new message.
        assertEquals("Desert Storm: Trade deadline is Friday", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(LeagueChatFragment.class, openedSection(posted.get(0)));
    }

    @Test
    public void eachLeaguesChatNotificationOpensItsOwnLeague() {
        signIn("12345", "ben", "0002");
        signIn("67890", "ben", "0002");
        ChatBackgroundService service = Robolectric.buildService(ChatBackgroundService.class).create().get();
        service.doWakefulWork(new Intent());
        new LeagueService().postToLeagueChat(Screens.login("12345", "dee", "0004"), "Waivers run tonight", "everyone");
        new LeagueService().postToLeagueChat(Screens.login("67890", "dee", "0004"), "Waivers run tonight", "everyone");
        service.doWakefulWork(new Intent());

        for (String leagueId : new String[] { "12345", "67890" }) {
            // Each league's notification is posted under its league id as a number, so "12345" is
            // found under 12345 and neither league's notification replaces the other's.
            Notification notification = shadowOf(notifications).getNotification(Integer.parseInt(leagueId));
            // Each intent carries its own league under "League", the extra openLeague reads.
            League opened = (League) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("League");
            assertEquals(leagueId, opened.getId());
        }
    }

    @Test
    public void myOpenDraftPickPostsANotificationThatOpensTheDraftRoom() {
        signIn("12345", "ben", "0002");
        DraftBackgroundService service = Robolectric.buildService(DraftBackgroundService.class).create().get();
        service.doWakefulWork(new Intent());
        // The first run, signed in as one franchise, posts nothing; after signing in to the same
        // league as another franchise, the next run posts one notification.
        assertEquals(0, shadowOf(notifications).size());

        signIn("12345", "ann", "0001");
        service.doWakefulWork(new Intent());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("It's your turn to draft in 'Gridiron Legends'", posted.get(0).tickerText.toString());
        assertEquals(DraftRoomFragment.class, openedSection(posted.get(0)));
    }

    @Test
    public void playersThatFailedToSaveAreAskedForAgainOnTheNextUpdate() {
        PlayerUpdateIntentService service = Robolectric.buildService(PlayerUpdateIntentService.class).create().get();
        DatabaseHelper.getInstance(app).openDatabase();
        // Another connection holds the database's write lock, so saving the players fails.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(app.getDatabasePath("Mfl2020.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The open transaction keeps the lock until endTransaction below.
        other.beginTransaction();
        service.onHandleIntent(new Intent());
        // The lock is released and the second connection closed before the retry.
        other.endTransaction();
        other.close();
        // Nothing from the failed run is stored, and the second run with the lock free stores the
        // players, so the failed batch was not recorded as done.
        assertFalse(new PlayerRepository(app).hasPlayers());

        service.onHandleIntent(new Intent());
        assertTrue(new PlayerRepository(app).hasPlayers());
    }
}
