/*
 * Shows the player's page from the league's website inside a WebView, addressed by the League's
 * server id and the Player's id that PlayerDetailActivity passes in.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.BaseActivity;

public class PlayerDetailWebActivity extends BaseActivity {

    private League league;
    private Player player;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_detail_web);

        league = (League)getIntent().getSerializableExtra("League");
        player = (Player)getIntent().getSerializableExtra("Player");

        // The page address needs a player id, so a missing or empty one closes the screen before
        // anything loads.
        if(player == null || player.getId()==null || player.getId().equals("")) {
            finish();
            return;
        }

        // Set Action Bar Properties
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("Player Detail From MFL.com");

        //Initialize and Load Web View
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on for the page; the address puts the league's server id into the host
        // name and the player id into the P parameter.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(String.format("https://www%s.myfantasyleague.com/2020/player?P=%s&PRINTER=1", league.getMflBaseServerId(), player.getId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
