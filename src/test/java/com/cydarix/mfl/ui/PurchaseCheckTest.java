/*
 * Starts MainActivity with a league already saved and without OwnedBilling installed, then checks
 * that the start stops at a payment reminder dialog. While the dialog shows, no other activity has
 * been started, the content area has no fragment and the drawer is locked closed. Pressing the
 * purchase button leaves the dialog open, writes the billing failure into its message and leaves
 * main.league null.
 */
package com.cydarix.mfl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.activities.MainActivity;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The season purchase check as the app starts, with the billing stand-in as it is. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {
    @Test
    public void afterTheTrialTheStartShowsOnlyThePaymentReminderAndPurchaseIsRefused() {
        League league = new League();
        league.setId("12345");
        league.setName("Gridiron Legends");
        league.setFranchiseId("0001");
        // Saved with an id, a name and a franchise, so the start has a league to open if it gets
        // past the purchase check.
        new LeagueRepository(RuntimeEnvironment.getApplication()).saveLeague(league);

        MainActivity main = Screens.start(MainActivity.class, new Intent());
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = reminder.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Your free trial of MFL 2020 has ended."));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(main.getFragmentManager().findFragmentById(R.id.layContent));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(main.findViewById(R.id.layDrawer)));

        // The positive button tries the purchase. The dialog stays showing, and its message
        // changes to the failure response while the same TextView is reused.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(reminder.isShowing());
        assertEquals("Unable to buy the item. (response: Billing Unavailable)", message.getText().toString());
        assertNull(main.league);
    }
}
