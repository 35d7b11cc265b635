/*
 * Shows news for the user's own roster in a WebView. loadRoster fetches the franchise's players on
 * a background thread and orders them by position. loadNewsRunnable then runs on the UI thread,
 * builds a news URL filtered to those player ids and loads it. The back key walks the WebView's
 * history, and NewsWebViewClient keeps followed links inside the WebView.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class PlayerNewsFragment extends Fragment
{
    public View rootView;
    public WebView webView;
    public League league;
    public Franchise franchise;
    public List<Player> players;

    public PlayerService playerService = new PlayerService();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        league = (League) getArguments().getSerializable("League");
        // The franchise is the user's own, looked up by the league's franchise id.
        franchise = Helper.getFranchise(league, league.getFranchiseId());

        loadRoster(franchise);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_player_news, null);
        webView = (WebView)rootView.findViewById(R.id.wvWebView);

        return rootView;
    }

    public final void loadRoster(final Franchise franchise)
    {
        Runnable backgroundTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // On failure players keeps its previous value, null on the first load. Only
                    // network errors show a toast.
                    players = playerService.getRoster(getActivity(), league, franchise.getId());
                    players = Helper.orderPlayersByPosition(players);
                }
                catch (Exception ex)
                {
                    if (Helper.isNetworkException(ex))
                    {
                        Helper.showNetworkExceptionToast(getActivity());
                    }
                }

                // The page loads only when the fragment is still attached.
                if (isAdded() && getActivity() != null)
                {
                    getActivity().runOnUiThread(loadNewsRunnable);
                }
            }
        };

        new Thread(null, backgroundTask, "MagentoBackground").start();
    }

    public Runnable loadNewsRunnable = new Runnable()
    {
        public void run()
        {
            // A failed or empty roster becomes an empty list, so the URL below is built without
            // the player filter.
            if (players == null || players.size() == 0)
            {
                players = new ArrayList<Player>();
            }

            String url = String.format("https://www%s.myfantasyleague.com/%s/news_articles?L=%s", league.getMflBaseServerId(), Constants.BaseYear, league.getId());

            if (players != null && players.size() > 0)
            {
                url += "&PLAYERS=";

                for (Player player : players)
                {
                    // Each id is followed by a comma, so ids 101 and 202 give "&PLAYERS=101,202,"
                    // before the other filters.
                    url += player.getId() + ",";
                }

                // The source, team, position and seven-day filters are added only together with a
                // player list.
                url += "&SOURCE=*&TEAM=*&POSITION=*&DAYS=7";
            }

            webView.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Back is consumed only when the WebView has history; otherwise returning
                    // false leaves the key to the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        WebView webView = (WebView) v;

                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack())
                                {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }

                    return false;
                }
            });

            webView.setWebViewClient(new NewsWebViewClient());
            webView.loadUrl(url);
        }
    };

    public class NewsWebViewClient extends WebViewClient
    {
        public NewsWebViewClient()
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // load was handled here.
            view.loadUrl(url);
            return true;
        }
    }
}
