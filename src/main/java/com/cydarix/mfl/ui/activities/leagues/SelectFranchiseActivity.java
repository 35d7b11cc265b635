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
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.BaseListActivity;
import com.cydarix.mfl.ui.activities.MainActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class SelectFranchiseActivity extends BaseListActivity
{
    public League league;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_franchise);

        getActionBar().setTitle("Select Your Franchise");

        league = (League)getIntent().getSerializableExtra("League");

        // Without a League extra there are no franchises to show, so the screen closes.
        if (league == null) {
            finish();
            return;
        }

        FranchiseListAdapter adapter = new FranchiseListAdapter(this, R.layout.item_adp, league.getFranchises());
        setListAdapter(adapter);

        registerForContextMenu(getListView());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes league.getFranchises() directly, which matches the list the
                // adapter was built from.
                Franchise franchise = league.getFranchises().get(position);
                league.setFranchiseId(franchise.getId());

                LeagueRepository leagueRepository = new LeagueRepository(SelectFranchiseActivity.this);
                // This is where the league is written to storage; LeagueActivity later reads it
                // back through getLeagues.
                leagueRepository.saveLeague(league);

                Intent intent = new Intent(SelectFranchiseActivity.this, MainActivity.class);
                // CLEAR_TOP removes the add-league screens stacked above an existing MainActivity
                // instance; no League extra is attached to this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    public class FranchiseListAdapter extends ArrayAdapter<Franchise> {

        public List<Franchise> franchises;

        public FranchiseListAdapter(Context context, int textViewResourceId, List<Franchise> objects) {
            super(context, textViewResourceId, objects);
            this.franchises = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_select_franchise, null);
            }

            Franchise franchise = franchises.get(position);

            TextView name = (TextView)view.findViewById(R.id.txtFranchise);
            name.setTypeface(FontService.getInstance(SelectFranchiseActivity.this).getFont(FontService.FontName.Rokkitt));
            // Franchise names pass through Helper.toHtml before they are displayed.
            name.setText(Helper.toHtml(franchise.getName()));

            return view;
        }
    }
}
