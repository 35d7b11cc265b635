/*
 * Opens the league's live-scoring page for this matchup in a WebView. The URL is built from the
 * league's server id, the matchup's league id, the current-week constant, and the away and home
 * franchise ids. If any of these inputs is missing, the activity closes right away, and the up
 * button also closes it.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Matchup;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;

public class MatchupWebActivity extends BaseActivity {

    League league;
    Matchup matchup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchup_web);

        // get league from Intent
        league = (League) getIntent().getSerializableExtra("League");
        matchup = (Matchup) getIntent().getSerializableExtra("Matchup");

        // action bar
        ActionBar actionBar = this.getActionBar();

        // display Home button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // Action Bar Title
        actionBar.setTitle("Live Scoring on MFL.com");

        // All five values must be present. A matchup with no away franchise closes the screen
        // instead of loading a page.
        if (matchup!=null && matchup.getLeagueId() != null && matchup.getAwayFranchise()!=null && matchup.getHomeFranchise()!=null && league != null) {
            // FRANCHISES joins the away id and the home id with "_", so away 0007 and home 0003
            // give "0007_0003".
            final String url = "https://www" + league.getMflBaseServerId() + ".myfantasyleague.com/2020/live_scoring?L=" + matchup.getLeagueId() + "&W=" + Constants.CurrentNflWeek + "&FRANCHISES=" + matchup.getAwayFranchise().getId() + "_" + matchup.getHomeFranchise().getId() + "&PRINTER=1";

            final WebView webview = (WebView) findViewById(R.id.webview);

            webview.clearCache(true);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports progress from 0 to 100, while Activity.setProgress uses a 0
                    // to 10000 scale, hence the multiplication by 100.
                    MatchupWebActivity.this.setProgress(progress * 100);
                }
            });
            webview.loadUrl(url);
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle action bar clicks
        switch (item.getItemId()) {

            // go up to parent activity
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
