package com.cydarix.mfl.ui.activities.leagues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseListActivity;
import com.cydarix.mfl.utilities.FontService;

import java.util.ArrayList;
import java.util.List;

public class SelectLeagueActivity extends BaseListActivity
{
    public List<League> leagues;
    public String query;
    public TextView summaryText;
    public League selectedLeague;

    public SelectLeagueActivity()
    {
        new LeagueService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_league);
        getActionBar().setTitle("Select Your League");

        leagues = (ArrayList<League>)getIntent().getSerializableExtra("Leagues");
        String searchQuery = getIntent().getStringExtra("Query");
        summaryText = (TextView)findViewById(R.id.txtSearchDetail);
        summaryText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        // With one league this reads "We found 1 result for ..."; every other count uses
        // "results".
        summaryText.setText(String.format("We found %s %s for \"%s\"", String.valueOf(leagues.size()), leagues.size() == 1 ? "result" : "results", searchQuery));

        SearchResultAdapter adapter = new SearchResultAdapter(this, R.layout.item_adp, leagues);
        setListAdapter(adapter);

        registerForContextMenu(getListView());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedLeague = leagues.get(position);

                // The server id is the part of the host between "www" and the first dot.
                try {
                    if (selectedLeague.getHomeURL().startsWith("https")) {
                        query = selectedLeague.getHomeURL().split("\\.")[0].replace("https://www", "");
                    }
                    else {
                        query = selectedLeague.getHomeURL().split("\\.")[0].replace("http://www", "");
                    }
                    selectedLeague.setMflBaseServerId(query);
                }
                catch (Exception e) {}

                Intent intent = new Intent(SelectLeagueActivity.this, FranchisePasswordActivity.class);
                intent.putExtra("League", selectedLeague);
                startActivity(intent);
            }
        });
    }

    public class SearchResultAdapter extends ArrayAdapter<League> {

        /**
         * This is the same list as the activity's leagues field, so adapter positions and click
         * positions agree.
         */
        public List<League> leagues;

        public SearchResultAdapter(Context context, int textViewResourceId, List<League> objects) {
            super(context, textViewResourceId, objects);
            this.leagues = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_select_league, null);
            }

            League league = leagues.get(position);

            TextView name = (TextView)view.findViewById(R.id.txtLeague);
            TextView url = (TextView)view.findViewById(R.id.txtLeagueUrl);

            name.setTypeface(FontService.getInstance(SelectLeagueActivity.this).getFont(FontService.FontName.Rokkitt));
            url.setTypeface(FontService.getInstance(SelectLeagueActivity.this).getFont(FontService.FontName.Rokkitt));

            name.setText(league.getName());
            url.setText(league.getHomeURL().replace("http://", ""));

            return view;
        }
    }
}
