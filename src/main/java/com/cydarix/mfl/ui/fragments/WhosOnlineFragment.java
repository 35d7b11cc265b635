/*
 * Shows a pull-to-refresh list of league owners with each one's last activity time, and opens a
 * chat, trade or roster screen for a tapped owner. onCreateView finds the loading and refresh
 * layouts. onActivityCreated then reads the League argument, wires the refresh gesture and row
 * taps, and starts the first load. loadOwnerActivities fetches and sorts on a background thread
 * while the loading layout is shown, then posts refreshRunnable to the UI thread to bind the
 * results. The ownerActivities list is shared: the worker thread replaces it, and both the adapter
 * and the tap handler index into it.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.OwnerActivity;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.CreateChatMessageActivity;
import com.cydarix.mfl.ui.activities.OfferTradeActivity;
import com.cydarix.mfl.ui.activities.RosterPlayersActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.TimestampComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WhosOnlineFragment extends ListFragment
{
    public View rootView;

    /**
     * Rebuilt on every load by refreshRunnable, wrapping the current ownerActivities list.
     */
    public OwnerActivityAdapter ownerAdapter;
    /**
     * Shown while a load runs and hidden again by refreshRunnable; assigned in onCreateView, so it
     * is null before that runs.
     */
    public LinearLayout loadingLayout;

    public PullToRefreshLayout pullToRefreshLayout;

    public LeagueService leagueService = new LeagueService();
    /**
     * Read from the "League" argument in onActivityCreated, then passed both to the service and to
     * every activity this screen starts.
     */
    public League league;

    /**
     * Replaced as a whole by the background thread on each load; tap positions map straight into
     * it because the adapter wraps this same list.
     */
    public ArrayList<OwnerActivity> ownerActivities = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Needs arguments holding a League under "League"; without arguments, getArguments()
        // returns null and this line throws.
        league = (League) getArguments().getSerializable("League");

        // If any of these is missing, none of the refresh gesture, tap handling or first load is
        // set up, so the list stays empty.
        if (getActivity() != null && getActivity().getActionBar() != null && getListView() != null) {
            getActivity().getActionBar().setTitle("Who's Online");

            // pullToRefreshLayout must already be assigned; the fragment lifecycle runs
            // onCreateView before this method.
            ActionBarPullToRefresh.from(getActivity())
                    // Mark the list as pullable
                    .theseChildrenArePullable(android.R.id.list)
                        // Set the OnRefreshListener
                    .listener(new OnRefreshListener() {
                        @Override
                        public void onRefreshStarted(View view) {
                            loadOwnerActivities();
                        }
                    })
                    // Finally commit the setup to our PullToRefreshLayout
                    .setup(pullToRefreshLayout);

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    OwnerActivity data = ownerActivities.get(position);
                    Franchise franchise = data.getFranchise();

                    // Taps do nothing on rows with no franchise, an empty franchise id, or the id
                    // "0000".
                    if (franchise != null && !Helper.isNullOrEmpty(franchise.getId()) && !franchise.getId().equals("0000")) {
                        showActionDialog(franchise);
                    }
                }
            });

            // First load; any later load comes from the pull gesture.
            loadOwnerActivities();
        }
    }

    /**
     * Lists three actions in a dialog and passes the chosen label string, not its index, to
     * performAction, so these labels must match the ones compared there exactly.
     */
    public final void showActionDialog(final Franchise franchise) {
        ArrayList<String> actions = new ArrayList<>();

        actions.add("Private Chat");
        actions.add("Offer Trade");
        actions.add("View Roster");

        CharSequence[] items = actions.toArray(new CharSequence[actions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Action");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // For example, tapping the second entry gives item 1, "Offer Trade", which makes
                // performAction open OfferTradeActivity.
                String selectedAction = items[item].toString();
                performAction(selectedAction, franchise);
            }
        });

        builder.show();
    }

    /**
     * Picks the target activity by label; an unmatched label leaves intent null, so nothing
     * starts. Every activity started here gets the same League and Franchise extras.
     */
    public final void performAction(String selectedAction, Franchise franchise) {
        Intent intent = null;

        if (selectedAction.equals("Private Chat")) {
            intent = new Intent(getActivity(), CreateChatMessageActivity.class);
        }
        else if (selectedAction.equals("Offer Trade")) {
            intent = new Intent(getActivity(), OfferTradeActivity.class);
        }
        else if (selectedAction.equals("View Roster")) {
            intent = new Intent(getActivity(), RosterPlayersActivity.class);
        }

        if (intent != null) {
            intent.putExtra("League", league);
            intent.putExtra("Franchise", franchise);
            startActivity(intent);
        }
    }

    /**
     * Starts the fetch on a new thread and at once hides the list and its empty view behind the
     * loading layout. Relies on the list having an empty view, because getEmptyView() is
     * dereferenced below.
     */
    public final void loadOwnerActivities() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // If the fetch throws, this assignment is skipped, so the previous list stays
                    // and refreshRunnable shows it again.
                    ownerActivities = leagueService.getOwnerActivity(league);

                    // Sorted in place before the UI thread sees it, so rows appear in
                    // TimestampComparator order.
                    Collections.sort(ownerActivities, new TimestampComparator());
                }
                catch (Exception e) {
                    // Failures other than network ones are swallowed silently; in every case the
                    // code below still posts refreshRunnable.
                    if (Helper.isNetworkException(e))
                        Helper.showNetworkExceptionToast(getActivity());
                }

                // When the fragment is detached the result is never shown, so loading
                // stays visible and the refresh indicator is not completed.
                if (isAdded() && getActivity() != null)
                    getActivity().runOnUiThread(refreshRunnable);
            }
        };

        Thread thread = new Thread(null, runnable, "MagentoBackground");
        thread.start();

        // These run right after start() on the calling thread, so the loading state shows before
        // any results arrive.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Contributes no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views found below are looked up once here and reused by every later load.
        rootView = inflater.inflate(R.layout.fragment_whos_online, null);

        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.layPullToRefresh);

        return rootView;
    }

    /**
     * Runs on the UI thread after each load; null or empty results become a fresh empty list, so
     * the adapter always has a backing list.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (ownerActivities == null || ownerActivities.size() == 0) {
                ownerActivities = new ArrayList<>();
            }

            // A new adapter is made each time instead of updating the old one, because
            // ownerActivities may now point to a different list.
            ownerAdapter = new OwnerActivityAdapter(getActivity(), R.layout.item_owner_activity, ownerActivities);
            setListAdapter(ownerAdapter);

            // When the fragment is added but not visible, the adapter is set, but the loading
            // layout stays up and the refresh indicator is not completed.
            if (isVisible() && getListView() != null)
            {
                // The empty view is only made visible here; loadOwnerActivities hides it again
                // before each load.
                if (getListView().getAdapter().isEmpty())
                    getListView().getEmptyView().setVisibility(View.VISIBLE);

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);

                pullToRefreshLayout.setRefreshComplete();
            }

        }
    };

    /**
     * Binds each OwnerActivity to an item_owner_activity row that shows the franchise name and the
     * last activity time.
     */
    public class OwnerActivityAdapter extends ArrayAdapter<OwnerActivity>
    {
        public List<OwnerActivity> activities;

        public OwnerActivityAdapter(Context context, int textViewResourceId, List<OwnerActivity> activities) {
            super(context, textViewResourceId, activities);
            this.activities = activities;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A row is inflated only when the list passes in no recycled view to reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_owner_activity, null);
            }

            OwnerActivity o = activities.get(position);
            if (o != null)
            {
                TextView franchiseId = (TextView)v.findViewById(R.id.txtFranchise);
                TextView lastActivity = (TextView)v.findViewById(R.id.txtLastActivity);

                // The typeface is set on every bind; FontService hands back the Typeface it
                // already loaded, so no font file is read again.
                franchiseId.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                lastActivity.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                // A missing franchise clears the text, so a recycled row does not keep the
                // previous owner's name.
                if (o.getFranchise() != null)
                    franchiseId.setText(o.getFranchise().getName());
                else
                    franchiseId.setText("");
                lastActivity.setText(Helper.convertFromTimestamp(o.getLastActivity()));
            }

            return v;
        }
    }
}
