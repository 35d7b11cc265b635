/*
 * Shows a list of players whose movement is `PlayerMovement.DROP`, fetched on a background thread
 * and filtered by position. `onCreateView` inflates the layout and finds the loading panel, and
 * `onActivityCreated` wires the row click. It then calls `getData`, which either filters the
 * shared `ObjectHelper.playersWhosCold` cache straight away or starts a thread that runs
 * `fetchMovements`. That method stores the full unfiltered result in the cache and filters it into
 * `players`. It then posts `updateListRunnable`, and also `showErrorRunnable` on a network
 * failure, back to the UI thread, where the adapter is rebuilt and the loading panel is swapped
 * for the list.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.models.PlayerMovement;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.ExceptionHelper;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class WhosColdFragment extends ListFragment
{

    View rootView;
    /**
     * Found in `onCreateView`; `startLoading` and both runnables toggle it against the list, so
     * the view must exist before `getData` runs.
     */
    LinearLayout loadingLayout;

    PlayerService playerService;
    private ColdPlayerAdapter adapter;
    /**
     * The filtered slice of the shared cache that is bound to the adapter and indexed by the click
     * handler; `filterPlayers` replaces it with a new list rather than clearing it.
     */
    private List<Player> players;
    /**
     * Current position filter; the string "All Positions" means no filtering, and any other value
     * is matched exactly against `Player.getPosition()`.
     */
    private String position;
    private League league;

    Runnable loadRunnable;

    public WhosColdFragment()
    {
        playerService = new PlayerService();
        players = new ArrayList<Player>();
    }

    /**
     * `pos` must be non-null because `filterPlayers` calls `equals` on it. With `forceRefresh`
     * false and a non-empty cache, no network call is made and the adapter is bound synchronously.
     */
    public void getData(String pos, boolean forceRefresh)
    {
        position = pos;

        // The cache is a static field, so a list fetched earlier is reused here; a null or empty
        // cache counts as not loaded and triggers a fetch.
        if (forceRefresh || ObjectHelper.playersWhosCold == null || ObjectHelper.playersWhosCold.size() == 0)
        {
            startLoading();
        }
        else
        {
            filterPlayers();
            adapter = new ColdPlayerAdapter(getActivity(), R.layout.item_adp, players);
            setListAdapter(adapter);
        }
    }

    /**
     * Builds a new list from the cache, for example with `position` "RB" only players whose
     * `getPosition()` returns exactly "RB" are kept, in cache order.
     */
    private void filterPlayers()
    {
        players = new ArrayList<Player>();
        if (position.equals("All Positions"))
        {
            players.addAll(new ArrayList<Player>(ObjectHelper.playersWhosCold));
        }
        else
        {
            for (Player player : ObjectHelper.playersWhosCold)
            {
                if (player.getPosition().equals(position))
                {
                    players.add(player);
                }
            }
        }
    }

    /**
     * Runs on the background thread. The cache always receives the unfiltered "All Positions"
     * result, so later position changes can be served from it by `getData` without refetching.
     */
    private void fetchMovements()
    {
        try
        {
            ObjectHelper.playersWhosCold = playerService.getPlayerMovement(getActivity(), PlayerMovement.DROP, "All Positions");
            filterPlayers();
        }
        catch (Exception ex)
        {
            // Only network exceptions reach the user, and only while the fragment is visible;
            // other failures fall through silently, leaving `players` as it was.
            if (isVisible() && ExceptionHelper.isNetworkException(ex))
            {
                getActivity().runOnUiThread(showErrorRunnable);
            }
        }
        // Runs after success or failure so the loading panel is replaced, but is skipped once the
        // fragment is detached since there is no activity to post to.
        if (isAdded() && getActivity() != null)
        {
            getActivity().runOnUiThread(updateListRunnable);
        }
    }

    //This will start the Thread to load the layout with players
    private void startLoading()
    {
        // The thread is started first, but the results reach the UI through `runOnUiThread` posted
        // from that thread, so the visibility changes below run before `updateListRunnable` does.
        loadRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                fetchMovements();
            }
        };
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        getListView().setVisibility(View.GONE);
        // The list must have an empty view set, since its visibility is changed here without a
        // null check.
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    //After the loading and filter processes are finish we will update the layout
    private Runnable updateListRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (players == null)
            {
                players = new ArrayList<Player>();
            }
            // The adapter is rebuilt even when the fragment is not visible, so it is bound when
            // the fragment is next shown.
            adapter = new ColdPlayerAdapter(getActivity(), R.layout.item_adp, players);
            setListAdapter(adapter);

            if (isVisible() && getListView() != null)
            {
                // The empty view is only shown, never hidden here; `startLoading` hid it
                // beforehand.
                if (getListView().getAdapter().isEmpty())
                {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }
                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted before `updateListRunnable` on a network error, so the toast appears and the
     * following update then rebinds whatever `players` holds.
     */
    private Runnable showErrorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            getListView().setVisibility(View.VISIBLE);
            getListView().getEmptyView().setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            Toast.makeText(getActivity(), Constants.NetworkError, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Renders each `Player` into `R.layout.item_adp`. It indexes its own reference to the list it
     * was built with, which is the fragment's `players` at construction time.
     */
    public class ColdPlayerAdapter extends ArrayAdapter<Player>
    {
        private List<Player> players;

        public ColdPlayerAdapter(Context context, int textViewResourceId, List<Player> players)
        {
            super(context, textViewResourceId, players);
            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // A recycled row is reused as is; only a null `convertView` causes a new inflation.
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_adp, null);
            }
            Player player = players.get(position);
            if (player != null)
            {
                TextView txtPlayer = (TextView) v.findViewById(R.id.txtPlayer);
                TextView txtPlayerDetail = (TextView) v.findViewById(R.id.txtPlayerDetail);
                TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);

                //set the font
                txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtStatus.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                // Rows are numbered from one, so index 0 shows "1. " followed by the name.
                txtPlayer.setText(String.format("%s. %s", position + 1, player.getName()));
                txtPlayerDetail.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
                // `%%` emits a literal percent sign, so a percent of 12 is shown as "Dropped by
                // 12%".
                txtStatus.setText(String.format("Dropped by %s%%", player.getPercent()));
            }
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_whos_cold, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(getListView());

        // The fragment must be created with an arguments bundle holding a Serializable `League`
        // under "League"; it is forwarded unchanged to the detail screen.
        league = (League) getArguments().getSerializable("League");

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                // The index is into the fragment's filtered list, the same list the current
                // adapter shows.
                intent.putExtra("Player", players.get(position));
                intent.putExtra("League", league);
                startActivity(intent);
            }
        });

        // The first load always starts unfiltered and without forcing, so a cache filled by an
        // earlier instance is reused.
        getData("All Positions", false);
    }
}
