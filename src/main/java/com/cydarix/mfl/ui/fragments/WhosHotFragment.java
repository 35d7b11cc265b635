/*
 * Shows a list of players whose movement is `PlayerMovement.ADD`, fetched on a background thread
 * and filtered by position. After `onCreateView` finds the loading panel, `onActivityCreated`
 * reads the league argument, wires row clicks to the detail screen and calls `getData`. `getData`
 * serves from the static `ObjectHelper.playersWhosHot` cache when it has entries, otherwise it
 * starts a thread running `fetchMovements`. That method refills the cache with the full list,
 * filters it into `players` and posts `updateListRunnable`, plus `showErrorRunnable` on a network
 * failure, to the UI thread to rebind the adapter and hide the loading panel.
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

public class WhosHotFragment extends ListFragment
{
    View rootView;
    /**
     * Found in `onCreateView` and toggled against the list by `startLoading` and both runnables,
     * so `getData` must not run before the view is created.
     */
    LinearLayout loadingLayout;

    PlayerService playerService;
    private HotPlayerAdapter adapter;
    /**
     * Null until the first call to `filterPlayers`, because the constructor does not create it;
     * `updateListRunnable` covers the case where the fetch throws first.
     */
    private ArrayList<Player> players;
    /**
     * Active position filter, where "All Positions" disables filtering and any other string must
     * equal `Player.getPosition()` exactly.
     */
    private String position;
    private League league;

    Runnable loadRunnable;

    public WhosHotFragment()
    {
        playerService = new PlayerService();
    }

    /**
     * Requires a non-null `pos`, since `filterPlayers` compares it with `equals`. When not forcing
     * and the cache has entries, the adapter is bound here on the calling thread with no fetch.
     */
    public void getData(String pos, boolean forceRefresh)
    {
        position = pos;

        // A null or empty static cache is treated as not yet loaded, and `forceRefresh` bypasses a
        // filled one.
        if (forceRefresh || ObjectHelper.playersWhosHot == null || ObjectHelper.playersWhosHot.size() == 0)
        {
            startLoading();
        }
        else
        {
            filterPlayers();
            adapter = new HotPlayerAdapter(getActivity(), R.layout.item_adp, players);
            setListAdapter(adapter);
        }
    }

    /**
     * Replaces `players` with a new list, for example with `position` "WR" only cached players
     * whose `getPosition()` is exactly "WR" are copied, keeping cache order.
     */
    private void filterPlayers()
    {
        players = new ArrayList<Player>();
        if (position.equals("All Positions"))
        {
            players.addAll(new ArrayList<Player>(ObjectHelper.playersWhosHot));
        }
        else
        {
            for (Player player : ObjectHelper.playersWhosHot)
            {
                if (player.getPosition().equals(position))
                {
                    players.add(player);
                }
            }
        }
    }

    /**
     * Runs off the UI thread. The cache is always filled with the unfiltered result, so switching
     * position later can filter it without another request.
     */
    private void fetchMovements()
    {
        try
        {
            ObjectHelper.playersWhosHot = playerService.getPlayerMovement(getActivity(), PlayerMovement.ADD, "All Positions");
            filterPlayers();
        }
        catch (Exception ex)
        {
            // A toast is only requested for network exceptions while the fragment is visible; any
            // other exception is swallowed and the list is shown with the previous or empty
            // contents.
            if (isVisible() && ExceptionHelper.isNetworkException(ex))
            {
                getActivity().runOnUiThread(showErrorRunnable);
            }
        }
        // Runs whether or not the fetch threw, so the loading layout is always replaced. It is
        // skipped when the fragment is detached.
        if (isAdded() && getActivity() != null)
        {
            getActivity().runOnUiThread(updateListRunnable);
        }
    }

    //This will start the Thread to load the layout with players
    private void startLoading()
    {
        // Because `updateListRunnable` is posted from the new thread, it is queued behind this
        // method, so the hiding below happens before the list is shown again.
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
        // Assumes the list has an empty view attached, as `getEmptyView()` is used without a null
        // check.
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    //After the loading and filter processes are finish we will update the layout
    private Runnable updateListRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // If the fetch threw before `filterPlayers` ran, `players` is still null here; an
            // empty list keeps the adapter valid and makes the empty view appear.
            if (players == null)
            {
                players = new ArrayList<Player>();
            }
            adapter = new HotPlayerAdapter(getActivity(), R.layout.item_adp, players);
            setListAdapter(adapter);

            if (isVisible() && getListView() != null)
            {
                // The empty view is only turned on here; it was turned off in `startLoading`.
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
     * On a network error this runs before the queued `updateListRunnable`, which then rebinds the
     * adapter.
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
     * Binds each `Player` to `R.layout.item_adp`, reading from the list reference captured when it
     * was constructed.
     */
    public class HotPlayerAdapter extends ArrayAdapter<Player>
    {
        private ArrayList<Player> players;

        public HotPlayerAdapter(Context context, int tvResId, ArrayList<Player> players)
        {
            super(context, tvResId, players);
            this.players = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // Inflates only when no recycled view is supplied; otherwise the existing row's text
            // views are overwritten.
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

                // Numbering starts at one, so the player at index 2 is shown as "3. " followed by
                // the name.
                txtPlayer.setText(String.format("%s. %s", position + 1, player.getName()));
                txtPlayerDetail.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
                // The doubled `%%` prints one percent sign, so a percent of 40 is shown as "Added
                // by 40%".
                txtStatus.setText(String.format("Added by %s%%", player.getPercent()));
            }
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_whos_hot, null);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(getListView());

        // The arguments bundle must carry a Serializable `League` under "League"; it is passed
        // through to the detail screen with the tapped player.
        league = (League) getArguments().getSerializable("League");

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                // position indexes the filtered list bound to the adapter, so rows and players line
                // up.
                intent.putExtra("Player", players.get(position));
                intent.putExtra("League", league);
                startActivity(intent);
            }
        });

        // Initial load is unfiltered and unforced, so a cache filled by an earlier instance is
        // reused.
        getData("All Positions", false);
    }
}
