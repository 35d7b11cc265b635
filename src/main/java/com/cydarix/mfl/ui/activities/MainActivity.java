package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueUpdateIntentService;
import com.cydarix.mfl.services.PlayerUpdateIntentService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.ui.activities.leagues.LeagueActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

/**
 * The app's start: opens a league and shows its sections, chosen from the drawer. Each section is
 * a fragment made with the league as its "League" argument; "Leagues" and "Settings" open their
 * own screens.
 */
public class MainActivity extends BaseActivity
{
    /** Drawer sections in order; a null fragment class marks a section that opens a screen. */
    public static final String[] Sections = { "Leagues", "Settings" };
    public static final Class<?>[] SectionFragments = { null, null };

    public League league;
    public DrawerLayout drawerLayout;
    public LinearLayout drawerFrame;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every screen and service reads the week from here.
        Constants.CurrentNflWeek = Helper.getNflWeek();

        league = (League)getIntent().getSerializableExtra("League");
        if (league == null) {
            List<League> leagues = new LeagueRepository(this).getLeagues();
            if (leagues.size() == 0) {
                startActivity(new Intent(this, LeagueActivity.class));
                finish();
                return;
            }
            league = leagues.get(0);
        }
        startService(new Intent(this, PlayerUpdateIntentService.class));
        startService(new Intent(this, LeagueUpdateIntentService.class));

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerFrame = (LinearLayout)findViewById(R.id.layDrawer);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Helper.toHtml(league.getName()));

        ListView sectionList = (ListView)findViewById(R.id.lstSections);
        sectionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Sections));
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
            }
        });

        int first = 0;
        while (first < Sections.length && SectionFragments[first] == null) {
            first++;
        }
        if (savedInstanceState == null && first < Sections.length) {
            showSection(first);
        } else if (savedInstanceState == null) {
            drawerLayout.openDrawer(drawerFrame);
        }
    }

    public final void showSection(int position)
    {
        drawerLayout.closeDrawer(drawerFrame);

        if (SectionFragments[position] == null) {
            Class<?> screen = Sections[position].equals("Leagues") ? LeagueActivity.class : PreferencesActivity.class;
            startActivity(new Intent(this, screen));
            return;
        }

        try {
            Fragment fragment = (Fragment)SectionFragments[position].newInstance();
            Bundle arguments = new Bundle();
            arguments.putSerializable("League", league);
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().replace(R.id.layContent, fragment).commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerFrame)) {
                drawerLayout.closeDrawer(drawerFrame);
            } else {
                drawerLayout.openDrawer(drawerFrame);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
