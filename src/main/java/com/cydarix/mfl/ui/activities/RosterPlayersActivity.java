/*
 * Shows one franchise's roster players in a list and opens a player's detail screen when a row is
 * tapped. onCreate reads the League and Franchise extras, wires the list and calls
 * loadRosterPlayers, which hides the list behind a loading view and fetches the roster on a
 * background thread. That thread filters and orders the players field, then posts showPlayers to
 * bind a RosterAdapter over it; a network failure also posts showNetworkError, which toasts and
 * finishes. Row positions index the same players list in displayPlayerDetail.
 */
package com.cydarix.mfl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.BaseListActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.ExceptionHelper;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class RosterPlayersActivity extends BaseListActivity {
	public Runnable loadRoster;
	public LinearLayout layLoading;
	public RosterAdapter adapter;

	public PlayerService playerService = new PlayerService();
    /**
     * Replaced wholesale by the loading thread; it starts empty so showPlayers can still bind a
     * list if the fetch throws before assigning.
     */
    public List<Player> players = new ArrayList<Player>();
    public Franchise franchise;
	public League league;
    
    public RosterPlayersActivity() {}

    public Runnable showPlayers = new Runnable() {
    	public void run() {
    		adapter = new RosterAdapter(RosterPlayersActivity.this, R.layout.item_view_rosters,players);
			setListAdapter(adapter);
    			
    	       	// The empty view is hidden while loading, so it is only brought back here when the
    	       	// bound list has no rows.
    	       	if (getListView().getAdapter().isEmpty())
    				getListView().getEmptyView().setVisibility(View.VISIBLE);
    	       	
    	       	getListView().setVisibility(View.VISIBLE);
    	       	layLoading.setVisibility(View.GONE);
    	}
    };
    
    public Runnable showNetworkError = new Runnable() {
    	public void run() {
    		getListView().setVisibility(View.VISIBLE);
    		layLoading.setVisibility(View.GONE);

    		// Show error and finish activity
    		Toast.makeText(RosterPlayersActivity.this, Constants.NetworkError, Toast.LENGTH_LONG).show();
    		// Finishing does not cancel showPlayers, which the loading thread posts right after
    		// this runnable.
    		RosterPlayersActivity.this.finish();
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_roster_players);

        layLoading = (LinearLayout)findViewById(R.id.layLoading);

        league = (League)getIntent().getSerializableExtra("League");
        franchise = (Franchise)getIntent().getSerializableExtra("Franchise");
        
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
		// The Franchise extra must be present; without it getName throws here before loading
		// starts.
		getActionBar().setTitle(String.format("%s's Roster", Helper.toHtml(franchise.getName())));

		ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      	    public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
      	    	displayPlayerDetail(position);
      	    }
      	  });
        
        loadRosterPlayers(franchise);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public final void displayPlayerDetail(int position) {
		Intent playerDetailIntent = new Intent(this, PlayerDetailActivity.class);
		// The click position maps directly into players because the adapter was built over this
		// same list.
		playerDetailIntent.putExtra("Player", players.get(position));
		playerDetailIntent.putExtra("League", league);
		startActivity(playerDetailIntent);
	}

    // Start loading roster players
    public final void loadRosterPlayers(final Franchise franchise){    	
 		loadRoster = new Runnable(){
			public void run() {		  
				try {
					// Get roster players and sort them by position
					players = playerService.getRoster(RosterPlayersActivity.this, league, franchise.getId());
					
					// Keep only players with the ROSTER status
					List<Player> cleanPlayers = new ArrayList<Player>();
					
					for (Player player:players) {						
						// Only players whose status is exactly "ROSTER" are kept and a null status
						// is skipped; for statuses "ROSTER", null, "ROSTER" the kept list has two
						// players.
						if (player.getStatus() != null && !player.getStatus().equals("") && player.getStatus().equals("ROSTER")) {
							cleanPlayers.add(player);
						}
					}
					
					players = Helper.orderPlayersByPosition(cleanPlayers);
				} catch (Exception e) {					
					// Non-network exceptions are swallowed here, and the activity still shows
					// whatever players holds.
					if (ExceptionHelper.isNetworkException(e)) {
						runOnUiThread(showNetworkError);
					}
				}
				
				// Posted after every run, success or failure, so the loading view is always
				// swapped for the list.
				runOnUiThread(showPlayers);
			}
		 };
		    
		Thread t = new Thread(null, loadRoster, "MagentoBackground");
		t.start();
		
		// Show loading view
		getListView().setVisibility(View.GONE);
    	// Both the list and its empty view stay hidden until showPlayers decides which to reveal.
    	getListView().getEmptyView().setVisibility(View.GONE);
    	layLoading.setVisibility(View.VISIBLE);		
    }

    public class RosterAdapter extends ArrayAdapter<Player>{
    	public List<Player> items;
    	
    	public RosterAdapter(Context context, int textViewResourceId, List<Player> l) {
    		super(context, textViewResourceId, l);
            this.items = l;
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Build row view
    		View row = convertView;
    		
    		// A recycled row is reused as is; only a null convertView is inflated fresh.
    		if (row == null) {
    			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			row = inflater.inflate(R.layout.item_view_rosters,null);
    	    }

    		Player p = items.get(position);
    		
    		// A null entry leaves the row's views unset, so a recycled row keeps the text it last
    		// held.
    		if (p != null) {
    			TextView txtPlayer = (TextView)row.findViewById(R.id.txtPlayer);
    			TextView txtPlayerDetail = (TextView)row.findViewById(R.id.txtPlayerDetail);

    			txtPlayer.setTypeface(FontService.getInstance(RosterPlayersActivity.this).getFont(FontService.FontName.Rokkitt));
    			txtPlayerDetail.setTypeface(FontService.getInstance(RosterPlayersActivity.this).getFont(FontService.FontName.Rokkitt));

    			txtPlayer.setText(p.getName());
    			
    			String playerPosition = p.getPosition();
    			String team = Helper.convertShortNameToFullName(p.getTeam());
    			
    			// Builds "position | full team name", then adds " | salary" only when the salary
    			// is non-empty, giving three parts for a player with a salary and two without.
    			String detail = String.format("%s | %s", playerPosition, team);
    			
    			if (!Helper.isNullOrEmpty(p.getSalary()))
					detail += String.format(" | %s", p.getSalary());
					
    			txtPlayerDetail.setText(detail);
    		}

    		return row;
    	}
    }
}
