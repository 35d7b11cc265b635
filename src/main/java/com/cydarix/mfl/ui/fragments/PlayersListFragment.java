/*
 * Shows one tab of players. It reads the league, player list, position and query from its
 * arguments, swaps the list for the repository's version, filters it, and binds it to rows.
 * Tapping a row opens the player detail screen with that player and the league. Each row shows the
 * rank and name, the score, the percent behind the first row, and the position with the full team
 * name.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.PlayerRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;

public class PlayersListFragment extends ListFragment {
   
  /**
   * Holds the filtered list that is also given to the adapter, so a tapped row's position indexes
   * the same player.
   */
  private ArrayList<Player> players;
  private League league;
  private PlayerListAdapter adapter;
  private String selectedPosition;
  private String query;
  private View rootView;
  private PlayerRepository playerRepository;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // inflate the layout using the inflated view as the content view
    rootView = inflater.inflate(R.layout.fragment_players_list, null);
    
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    
    league = (League) getArguments().getSerializable("League");
    // The sender stores an ArrayList of Player here; displayPlayers shows a null list as empty.
    players = (ArrayList<Player>) getArguments().getSerializable("Players");
    selectedPosition = getArguments().getString("SelectedPosition");
    query = getArguments().getString("Query");
    
    playerRepository = new PlayerRepository(getActivity());
    
    ListView lv = getListView();
    lv.setTextFilterEnabled(true);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
        intent.putExtra("Player", players.get(position));
        intent.putExtra("League", league);
        startActivity(intent);
      }
    });
    
    displayPlayers(players);
  }
  
  private void displayPlayers(ArrayList<Player> player_list) {
    players = player_list;
    
    if (players == null) {
      players = new ArrayList<Player>();
    }
    else {
      // The list returned by the repository replaces the argument list, and the filtering below
      // works on that result.
      players = playerRepository.getPlayers(players);
      
      // only filter players if position and/or query specified
      if (!selectedPosition.equals("All Positions") || !Helper.isNullOrEmpty(query)) {
        // Looping over a copy lets the loop remove from players without a
        // ConcurrentModificationException.
        ArrayList<Player> playersCopy = new ArrayList<Player>();
        playersCopy.addAll(players);
        
        // A player that fails both tests is removed twice; the second remove finds nothing and
        // changes nothing.
        for (Player p : playersCopy) {
          if (p != null) {
            // apply name query filter
            if (!Helper.isNullOrEmpty(query)
                && (Helper.isNullOrEmpty(p.getName()) 
                    || !p.getName().toLowerCase().contains(query.toLowerCase()))) {
              // Case-insensitive substring match, so the query "AR" keeps any name containing "ar"
              // anywhere. A player with no name is dropped whenever a query is set.
              players.remove(p);
            }
            
            // apply position filter
            if (!selectedPosition.equals("All Positions")
                && (Helper.isNullOrEmpty(p.getPosition())
                    || !p.getPosition().equals(selectedPosition))) {
              // The position must equal the filter exactly, case included; a blank position fails
              // every filter except All Positions.
              players.remove(p);
            }
          }
        }
      }
    }
    
    // create the players list adapter
    adapter = new PlayerListAdapter(getActivity(), R.layout.item_players_list, players);
    // The adapter is built even for an empty list, so the list view always has one set.
    setListAdapter(adapter);
  }
  
  // list-item adapter for populating the players list.
  class PlayerListAdapter extends ArrayAdapter<Player> {
    /**
     * The same list instance passed to super, read directly for lookups by position.
     */
    private ArrayList<Player> players;
    
    public PlayerListAdapter(Context context, int textViewResourceId, ArrayList<Player> players) {
      super(context, textViewResourceId, players);
      this.players = players;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Rows are recycled; for a non-null player, every text below is set on each call so reused
      // rows drop earlier content.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_players_list, null);
      }
      
      Player p = players.get(position);
      if (p != null) {
        TextView name = (TextView)v.findViewById(R.id.txtPlayer);
        TextView score = (TextView)v.findViewById(R.id.txtPlayerScore);
        TextView detail = (TextView)v.findViewById(R.id.txtPlayerDetail);
        TextView scoreDelta = (TextView)v.findViewById(R.id.txtPlayerScoreDelta);
        
        // player name
        name.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
        
        // player score
        score.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
        
        // player details
        detail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
        
        // player score delta
        scoreDelta.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
        // A missing score or a score of "0" shows the name only, with no rank, score or delta.
        if (!Helper.isNullOrEmpty(p.getScore()) && !p.getScore().equals("0")) {
          name.setText(String.format("%s. %s", p.getRank(), p.getName()));
          score.setText(p.getScore());
          
          try {
            // The first row is the reference and shows no delta.
            if (position != 0) {
              // The delta is how far this score lies below the first row's, as a percent rounded
              // to one decimal: a top score of 200 and an own score of 150 give (200-150)/200*100
              // = 25, shown as "-25.0%".
              Double topScore = Double.parseDouble(players.get(0).getScore());
              Double myScore = Double.parseDouble(p.getScore());
              double result = (topScore - myScore) / topScore * 100.0;
              scoreDelta.setText(String.format("-%s%%", (double)Math.round(result * 10) / 10));
            }
            else {
              scoreDelta.setText("");
            }
          }
          catch (Exception ex) {
            // A score that does not parse as a number leaves the delta blank instead of failing
            // the row.
            scoreDelta.setText("");
          }
        }
        else {
          name.setText(String.format("%s", p.getName()));
          score.setText("");
          scoreDelta.setText("");
        }
        
        // set details (position | team)
        detail.setText(String.format("%s | %s", p.getPosition(), Helper.convertShortNameToFullName(p.getTeam())));
        
      }
      return v;
    }

  }
}
