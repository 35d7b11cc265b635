/*
 * Shows the player roster of the league's own franchise as a list, loading it off the UI thread.
 * onActivityCreated reads the League argument and looks up the franchise from the league's
 * franchise id. Only when the activity, its action bar and the franchise all exist does it set the
 * title, wire row taps to player detail and call loadRoster. loadRoster shows the loading view and
 * starts a thread that fetches the players and orders them by position, then posts
 * updateUiRunnable, which builds the adapter and shows the list again. The options menu adds no
 * items.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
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
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class MyRosterFragment extends ListFragment
{
    private LinearLayout loadingLayout;
    private View rootView;
    private PlayerRosterAdapter rosterAdapter;
    private PlayerService playerService = new PlayerService();
    private League league;
    /**
     * Starts empty and is replaced on each load; the adapter and the tap handler both read from
     * it.
     */
    private List<Player> players = new ArrayList<>();
    private Franchise franchise;

//=========================================================================================================
// PRIVATE METHODS

    private void loadRoster(final Franchise franchise)
    {
        // The runnable uses the franchise parameter's id, not the field. If the fetch throws,
        // players keeps its previous value. If only the ordering throws, players holds the fetched
        // but unordered list.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    players = playerService.getRoster(getActivity(), league, franchise.getId());
                    // The ordered list replaces the fetched one, so adapter positions follow
                    // Helper's position order.
                    players = Helper.orderPlayersByPosition(players);
                }
                catch (Exception e)
                {
                    if(Helper.isNetworkException(e))
                        Helper.showNetworkExceptionToast(getActivity());
                }

                // The UI update is posted only while the fragment is attached.
                // Otherwise the loading view stays up.
                if(MyRosterFragment.this.isAdded() && MyRosterFragment.this.getActivity() != null)
                    MyRosterFragment.this.getActivity().runOnUiThread(updateUiRunnable);
            }
        };

        // This method runs on the UI thread, so the posted update cannot run until it returns; the
        // loading view set below is always shown first.
        Thread thread = new Thread(null, runnable, "MagentoBackground");
        thread.start();

        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

//=========================================================================================================
// PRIVATE METHODS

    private Runnable updateUiRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A null or empty result becomes a new empty list, so the adapter never receives null.
            if(players == null || players.size() == 0)
                players = new ArrayList<>();

            // The adapter wraps the same list object as players, so a tapped position indexes the
            // player shown in that row.
            rosterAdapter = new PlayerRosterAdapter(getActivity(), R.layout.item_view_rosters, players);
            setListAdapter(rosterAdapter);

            if(getListView() != null)
            {
                // The empty view appears only when the roster is empty; loadRoster hid it before
                // the fetch.
                if(getListView().getAdapter().isEmpty())
                    getListView().getEmptyView().setVisibility(View.VISIBLE);

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

//=========================================================================================================
// OVERRIDE METHODS

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        league = (League)getArguments().getSerializable("League");
        // When no franchise matches, the whole block below is skipped, so no title, tap handler or
        // load is set up.
        franchise = Helper.getFranchise(league, league.getFranchiseId());

        if(getActivity() != null && getActivity().getActionBar() != null && franchise != null)
        {
            getActivity().getActionBar().setTitle(String.format("%s's Roster", Helper.toHtml(franchise.getName())));
            // The tap handler is installed only in this branch, together with the load.
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                    // Passes the tapped Player and the League to the detail screen.
                    intent.putExtra("Player", players.get(position));
                    intent.putExtra("League", league);
                    startActivity(intent);
                }
            });

            loadRoster(franchise);
        }
    }

    /**
     * Adds nothing, so setHasOptionsMenu(true) puts no items of this fragment in the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_roster, null);
        // Assigned here, before onActivityCreated, because loadRoster and updateUiRunnable toggle
        // it.
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
        return rootView;
    }

//=========================================================================================================
// SUBCLASSES

    public class PlayerRosterAdapter extends ArrayAdapter<Player>
    {
        /**
         * The same list given to the superclass; getView reads rows from it by position.
         */
        private List<Player> players;

        public PlayerRosterAdapter(Context context, int textViewResourceId, List<Player> items)
        {
            super(context, textViewResourceId, items);
            players = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled row is reused when given; otherwise the roster item layout is inflated.
            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_view_rosters, null);
            }

            Player player = players.get(position);

            // For a null entry the row is returned unchanged and keeps any previous text.
            if (player != null)
            {
                TextView txtPlayer = (TextView) view.findViewById(R.id.txtPlayer);
                TextView txtPlayerDetail = (TextView) view.findViewById(R.id.txtPlayerDetail);

                txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                txtPlayer.setText(player.getName());

                // The detail line is built as position, then the full team name Helper gives for
                // the short name. For example, position "RB" and salary "2500" give "RB | <full
                // team name> | 2500". With no salary, the line ends after the team.
                String description = String.format("%s | %s", player.getPosition(),
                        Helper.convertShortNameToFullName(player.getTeam()));

                if(!Helper.isNullOrEmpty(player.getSalary()))
                    description = description + String.format(" | %s", player.getSalary());

                txtPlayerDetail.setText(description);
            }

            return view;
        }
    }
}
