package com.cydarix.mfl.ui.activities.leagues;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.BaseListActivity;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;

import java.util.List;

public class LeagueActivity extends BaseListActivity
{
    public TextView titleText;
    public List<League> leagues;
    public LeagueListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leagues);
        registerForContextMenu(getListView());
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.RokkittBold));

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        LeagueRepository repository = new LeagueRepository(this);
        leagues = repository.getLeagues();

        // A null or empty list leaves no adapter set and sends the user to the search screen, with
        // this activity staying on the back stack beneath it.
        if (leagues != null && leagues.size() > 0) {
            adapter = new LeagueListAdapter(this, R.layout.item_league, leagues);
            setListAdapter(adapter);
        }
        else {
            Intent intent = new Intent(this, AddLeagueActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_league_id_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.add_league:
                Intent intent = new Intent(this, AddLeagueActivity.class);
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        // Items not handled above fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        super.onListItemClick(listView, view, position, id);
        // The position maps straight into leagues because the adapter wraps the same list
        // instance.
        League league = leagues.get(position);
        Intent intent = new Intent(this, MainActivity.class);
        // The chosen League is passed whole as a Serializable extra under "League".
        intent.putExtra("League", league);
        startActivity(intent);
    }

    /**
     * Renders each saved league as its name plus a myfantasyleague.com address built from the
     * stored base server id and league id.
     */
    public class LeagueListAdapter extends ArrayAdapter<League>
    {
        public List<League> items;

        public LeagueListAdapter(Context context, int textViewResourceId, List<League> objects)
        {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Reuses convertView when the list recycles a row, and inflates a new row only when
            // there is none.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_select_league, null);
            }

            League league = items.get(position);

            TextView name = (TextView)view.findViewById(R.id.txtLeague);
            TextView url = (TextView)view.findViewById(R.id.txtLeagueUrl);

            name.setTypeface(FontService.getInstance(LeagueActivity.this).getFont(FontService.FontName.Rokkitt));
            url.setTypeface(FontService.getInstance(LeagueActivity.this).getFont(FontService.FontName.Rokkitt));

            name.setText(league.getName());
            String selectYear = Constants.BaseYear;
            // For example, server id "44" and league id "12345" give
            // "www44.myfantasyleague.com/<BaseYear>/home/12345", with Constants.BaseYear in the
            // year slot.
            String leagueUrl = "www" + league.getMflBaseServerId() + ".myfantasyleague.com/" + selectYear + "/home/" + league.getId();
            url.setText(leagueUrl);

            return view;
        }
    }
}
