/*
 * Exercises league talk, trades, the draft room and the who's-online list from end to end. Each
 * test signs an owner in through Screens, which saves the league and fills the player table, then
 * opens a drawer section of MainActivity and waits on that section's list fragment rows. Screens
 * that a section opens are started by hand with next, and post carries their result back to the
 * screen that opened them. Data one owner writes, such as an offered trade, is read back later in
 * the same test by another owner of the same league, so the steps inside a test depend on their
 * order.
 */
package com.cydarix.mfl.ui;

import static com.cydarix.mfl.ui.Screens.awaitRows;
import static com.cydarix.mfl.ui.Screens.choose;
import static com.cydarix.mfl.ui.Screens.confirm;
import static com.cydarix.mfl.ui.Screens.next;
import static com.cydarix.mfl.ui.Screens.openSection;
import static com.cydarix.mfl.ui.Screens.section;
import static com.cydarix.mfl.ui.Screens.signIn;
import static com.cydarix.mfl.ui.Screens.texts;
import static com.cydarix.mfl.ui.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.models.MessagePost;
import com.cydarix.mfl.models.MessageThread;
import com.cydarix.mfl.models.OwnerActivity;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Poll;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.CreateChatMessageActivity;
import com.cydarix.mfl.ui.activities.CreateMessageActivity;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.ui.activities.MessageBoardThreadActivity;
import com.cydarix.mfl.ui.activities.OfferTradeActivity;
import com.cydarix.mfl.ui.activities.OfferTradeReviewActivity;
import com.cydarix.mfl.ui.activities.PollDetailActivity;
import com.cydarix.mfl.ui.activities.ReplyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** League talk, trades and the draft room from MainActivity's drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkTradesDraftTest {
    /** Posts from a screen opened for a result, then hands its result back as the platform does. */
    private static void post(Activity opener, Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.itPost);
        // waitUntil idles the main looper up to 300 times, 20 ms apart, so a finish posted from
        // the submit work still gets seen.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not route a result between activities built apart, so the opener's
        // result callback is fed by hand, with the screen's own starting intent as the request it
        // answers.
        shadowOf(opener).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void aNewThreadAndAReplyShowInTheNextLoad() {
        // Signs in as the owner of franchise 0004; signIn also saves the league and fills the
        // local player table before the board opens.
        signIn("67890", "dee", "0004");
        MainActivity main = openSection("Message Board");
        ListFragment board = (ListFragment) section(main);
        // Waits for the first load of at least two threads, so the later read of row 0 never meets
        // an empty list.
        awaitRows(board, rows -> rows.size() >= 2);
        shadowOf(main).clickMenuItem(R.id.itPost);
        CreateMessageActivity create = next(main, CreateMessageActivity.class);
        ((TextView) create.findViewById(R.id.txtSubject)).setText("Playoff format");
        ((TextView) create.findViewById(R.id.txtMessage)).setText("Six teams or four?");
        post(main, create);
        // The new thread is expected at row 0, so the reloaded board lists the newest first.
        MessageThread thread = (MessageThread) awaitRows(board, rows -> ((MessageThread) rows.get(0)).getSubject().equals("Playoff format")).get(0);
        // The thread's franchise comes from the signed-in franchise, not from anything typed on
        // the form.
        assertEquals("Harbor Hawks", thread.getFranchise());

        // performItemClick with a null view still reaches the list's item listener for position 0,
        // the new thread.
        board.getListView().performItemClick(null, 0, 0);
        MessageBoardThreadActivity posts = next(main, MessageBoardThreadActivity.class);
        shadowOf(posts).clickMenuItem(R.id.itReply);
        ReplyMessageActivity reply = next(posts, ReplyMessageActivity.class);
        ((TextView) reply.findViewById(R.id.txtMessage)).setText("Six, with byes.");
        post(posts, reply);
        // Two posts are expected, the opening message at index 0 and the reply at index 1; the
        // null check covers the thread screen before its list is filled.
        waitUntil(() -> posts.getListAdapter() != null && posts.getListAdapter().getCount() == 2
                && ((MessagePost) posts.getListAdapter().getItem(1)).getBody().equals("Six, with byes."));
    }

    @Test
    public void chatToEveryoneAndToOneFranchiseShowUp() {
        signIn("67890", "cal", "0003");
        MainActivity main = openSection("League Chat");
        ListFragment chat = (ListFragment) section(main);
        awaitRows(chat, rows -> rows.size() >= 2);
        // Posts twice, once to the whole league and once to one franchise, each through its own
        // freshly started compose screen.
        for (String to : new String[] {"Everyone", "Harbor Hawks"}) {
            shadowOf(main).clickMenuItem(R.id.itPost);
            CreateChatMessageActivity create = next(main, CreateChatMessageActivity.class);
            Spinner recipients = create.findViewById(R.id.spnFranchise);
            // Selects the entry whose label matches; if none matches, the spinner keeps its
            // default selection.
            for (int i = 0; i < recipients.getCount(); i++) {
                if (recipients.getItemAtPosition(i).equals(to)) recipients.setSelection(i);
            }
            ((TextView) create.findViewById(R.id.txtMessage)).setText("Hello " + to);
            post(main, create);
        }
        // Waits until the newest row is the second message, then checks that the direct one
        // records its recipient and the broadcast sits just below it.
        List<Object> items = awaitRows(chat, rows -> ((LeagueChatItem) rows.get(0)).getMessage().equals("Hello Harbor Hawks"));
        assertEquals("Harbor Hawks", ((LeagueChatItem) items.get(0)).getTo());
        assertEquals("Hello Everyone", ((LeagueChatItem) items.get(1)).getMessage());
    }

    @Test
    public void aVoteCounts() {
        signIn("67890", "cal", "0003");
        MainActivity main = openSection("Polls");
        ListFragment polls = (ListFragment) section(main);
        // The league has exactly one poll.
        awaitRows(polls, rows -> rows.size() == 1);
        // Started with no extras, the poll detail screen finishes at once.
        assertTrue(Screens.start(PollDetailActivity.class, new Intent()).isFinishing());
        polls.getListView().performItemClick(null, 0, 0);
        PollDetailActivity detail = next(main, PollDetailActivity.class);
        ViewGroup content = detail.findViewById(R.id.layContent);
        // Waits until the poll's rows are laid out; the test ticks child 3 and later finds that
        // vote on answer index 2.
        waitUntil(() -> content.getChildCount() > 3);
        ((CheckBox) content.getChildAt(3).findViewById(R.id.cbVote)).setChecked(true);
        shadowOf(detail).clickMenuItem(R.id.itSubmit);
        waitUntil(detail::isFinishing);
        assertEquals("Answer posted.", ShadowToast.getTextOfLatestToast());
        // The detail screen is handed back no result data, so null stands for its intent.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // Waits for the reloaded poll to report that this owner has voted.
        Poll voted = (Poll) awaitRows(polls, rows -> ((Poll) rows.get(0)).isHasVoted()).get(0);
        assertEquals("1", voted.getAnswers().get(2).getVotes());
    }

    @Test
    public void anOfferedTradeShowsAsPendingAndAcceptingItMovesThePlayers() {
        signIn("67890", "cal", "0003");
        MainActivity main = openSection("Offer Trade");
        ListFragment partners = (ListFragment) section(main);
        // Three possible partners are listed; the last one is picked.
        List<Object> franchises = awaitRows(partners, rows -> rows.size() == 3);
        partners.getListView().performItemClick(null, franchises.size() - 1, 0);
        OfferTradeActivity offer = next(main, OfferTradeActivity.class);
        // Before its assets have loaded, the screen has nothing to submit.
        OfferTradeActivity loading = Robolectric.buildActivity(OfferTradeActivity.class, offer.getIntent()).create().get();
        shadowOf(loading).clickMenuItem(R.id.itSubmit);
        assertNull(shadowOf(loading).getNextStartedActivity());
        // The receiving fragment can still be null while assets load, so it is checked before its
        // view.
        waitUntil(() -> offer.receivingFragment != null && offer.receivingFragment.getView() != null
                && offer.offeringFragment.getView() != null);
        for (android.app.Fragment side : new android.app.Fragment[] {offer.offeringFragment, offer.receivingFragment}) {
            ViewGroup content = side.getView().findViewById(R.id.layContent);
            // Waits for more than one child before ticking child 1, so one asset is given and one
            // asked for.
            waitUntil(() -> content.getChildCount() > 1);
            ((CheckBox) content.getChildAt(1).findViewById(R.id.cbTrade)).setChecked(true);
        }
        // The trade strings are read before submitting, so the pending trade and both rosters can
        // be compared with them later.
        String give = offer.offeringFragment.getTradeData();
        String receive = offer.receivingFragment.getTradeData();
        shadowOf(offer).clickMenuItem(R.id.itSubmit);
        OfferTradeReviewActivity review = next(offer, OfferTradeReviewActivity.class);
        shadowOf(review).clickMenuItem(R.id.itSubmit);
        // Submitting asks for confirmation in a dialog; once confirmed, the review screen returns
        // to MainActivity.
        confirm();
        waitUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        // The other owner signs in to the same league, which is passed as the extra the leagues
        // screen hands MainActivity.
        MainActivity dee = openSection("Pending Trades", signIn("67890", "dee", "0004"));
        ListFragment pending = (ListFragment) section(dee);
        PendingTrade trade = (PendingTrade) awaitRows(pending, rows -> rows.size() == 1).get(0);
        // The receiving owner sees the offer's give side unchanged.
        assertEquals(give, trade.getWill_give_up());
        pending.getListView().performItemClick(null, 0, 0);
        // Tapping the row opens a choice dialog, and accepting then needs its own confirmation.
        choose("Accept Trade");
        confirm();
        // The pending list empties once the trade is accepted.
        awaitRows(pending, List::isEmpty);
        // A fresh login reads each roster back: the accepting owner now holds what was given.
        assertTrue(new PlayerService().getRoster(RuntimeEnvironment.getApplication(), Screens.login("67890", "dee", "0004"), "0004")
                .stream().anyMatch(p -> p.getId().equals(give)));
        // The offering owner now holds what was asked for.
        assertTrue(new PlayerService().getRoster(RuntimeEnvironment.getApplication(), Screens.login("67890", "cal", "0003"), "0003")
                .stream().anyMatch(p -> p.getId().equals(receive)));

        // A current-year pick whose pick number is not set yet shows its round.
        PendingTrade withPick = (PendingTrade) review.getIntent().getSerializableExtra("PendingTrade");
        withPick.setWill_give_up("DP_2_");
        // A fresh review screen starts from a copy of the old intent with only the trade extra
        // swapped.
        OfferTradeReviewActivity pickReview = Screens.start(OfferTradeReviewActivity.class, new Intent(review.getIntent()).putExtra("PendingTrade", withPick));
        // The round text is searched for among every visible text of the review's content.
        assertTrue(texts(pickReview.findViewById(R.id.layContent)).contains("Year 2020, Round 3"));
    }

    @Test
    public void aPendingTradeRowShowsTheSameWhenItsViewIsReused() {
        // Logs in without saving the league, only to make two offers to franchise 0004 through the
        // service.
        League ben = Screens.login("12345", "ben", "0002");
        // The second offer gives nothing for the player it asks for.
        for (String give : new String[] {"13008,", ""}) {
            PendingTrade offer = new PendingTrade();
            offer.setOfferedto("0004");
            offer.setWill_give_up(give);
            offer.setWill_receive("13013,");
            new LeagueService().offerTrade(ben, offer);
        }
        MainActivity dee = openSection("Pending Trades", signIn("12345", "dee", "0004"));
        ListFragment pending = (ListFragment) section(dee);
        // The count is at least two, so each row can borrow a view built for another row.
        int count = awaitRows(pending, rows -> rows.size() >= 2).size();
        for (int i = 0; i < count; i++) {
            // (i + 1) % count wraps, so with two rows, row 0 is rebound into row 1's view and row
            // 1 into row 0's; the assertion compares a fresh view with a reused one for the same
            // row.
            View other = pending.getListAdapter().getView((i + 1) % count, null, pending.getListView());
            assertEquals(texts(pending.getListAdapter().getView(i, null, pending.getListView())),
                    texts(pending.getListAdapter().getView(i, other, pending.getListView())));
        }
    }

    @Test
    public void theDraftRoomListsThePicksWithTheOpenOneOnTheClock() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Draft Room");
        ListFragment draft = (ListFragment) section(main);
        // Twelve picks are expected in all.
        awaitRows(draft, rows -> rows.size() == 12);
        assertTrue(texts(draft.getListAdapter().getView(0, null, draft.getListView())).get(0).startsWith("1.01 - "));
        // Row 8 showing 3.01 means four picks a round (8 = 2 × 4); that pick is the open one and
        // carries the marker.
        assertEquals("3.01 - On The Clock!", texts(draft.getListAdapter().getView(8, null, draft.getListView())).get(0));
        // The pick after it shows only its number.
        assertEquals("3.02", texts(draft.getListAdapter().getView(9, null, draft.getListView())).get(0));
    }

    @Test
    public void whosOnlineListsTheRecentOwnersNewestFirst() {
        signIn("12345", "ann", "0001");
        MainActivity main = openSection("Who's Online");
        List<Object> visits = awaitRows((ListFragment) section(main), rows -> rows.size() >= 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < visits.size(); i++) {
            OwnerActivity visit = (OwnerActivity) visits.get(i);
            names.add(visit.getFranchise().getName());
            if (i > 0) {
                // Parsed as numbers, each visit's last activity is no later than the one above it.
                assertTrue(Long.parseLong(((OwnerActivity) visits.get(i - 1)).getLastActivity()) >= Long.parseLong(visit.getLastActivity()));
            }
        }
        // The expected visitors are listed, and one other franchise is left out.
        assertTrue(names.containsAll(List.of("Bay Bombers", "Desert Storm")));
        assertFalse(names.contains("Coastal Crushers"));
    }
}
