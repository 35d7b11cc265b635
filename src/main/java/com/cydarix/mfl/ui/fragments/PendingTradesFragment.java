/*
 * Shows the league's pending trades in a list and lets the user respond to one. loadTrades fetches
 * trades on a background thread, then showTradesRunnable builds a TradeAdapter on the UI thread
 * and swaps the loading layout for the list or its empty view. Tapping a row opens
 * showTradeDialog; its TradeResponseListener asks for confirmation, and its TradeConfirmListener
 * calls respondToTrade. That method posts the server's reply through showResultRunnable, which
 * reloads the list. On UnauthorizedException it opens the reauthorize screen instead, and
 * onActivityResult stores the token that screen returns. Background threads and UI runnables share
 * the trades, responseMessage and progressDialog fields.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.cydarix.mfl.models.DraftPick;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.ReauthorizeFranchiseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.FontService.FontName;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;

public class PendingTradesFragment extends ListFragment
{
    /**
     * Used by both the list load and the trade response, always from a background thread.
     */
    public LeagueService leagueService = new LeagueService();
    /**
     * Supplies the franchise id that decides which responses are offered, and takes the new token
     * after reauthorization.
     */
    public League league;
    public View rootView;
    /**
     * Holds whichever task was started last; loadTrades and respondToTrade each overwrite it
     * before starting a new thread.
     */
    public Runnable backgroundTask;
    /**
     * Written by the loading thread and read on the UI thread; the click listener indexes into it,
     * so it must be the same list the adapter was built on.
     */
    public List<PendingTrade> trades;
    public TradeAdapter adapter;
    public ProgressDialog progressDialog;
    public LinearLayout loadingLayout;
    /**
     * Set by the response thread just before showResultRunnable is posted, which shows it in a
     * toast.
     */
    public String responseMessage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The fragment needs a serialized League under the "League" argument key, since every
        // later step reads league.
        league = (League) getArguments().getSerializable("League");

        if (getActivity() != null && getActivity().getActionBar() != null)
        {
            getActivity().getActionBar().setTitle("Pending Trades");
        }

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight into trades because showTradesRunnable built the
                // adapter on this same list.
                showTradeDialog(trades.get(position));
            }
        });

        loadTrades();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the screen started by reauthorizeRunnable updates the
        // token; the trade response is not resent, so the user picks it again.
        if(resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCodeUnauthorized)
        {
            league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_pending_trades, null);
        // This layout is toggled against the list by loadTrades and showTradesRunnable.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.itRefresh:

                // Refresh reruns the full load, so the list stays hidden until new results arrive.
                loadTrades();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadTrades()
    {
        backgroundTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
					// On any exception trades keeps its previous value, which is null on the first
					// load. Only network errors show a toast.
					trades = leagueService.getPendingTrades(getActivity(),
                            league);
                }
                catch (Exception ex)
                {
                    if (Helper.isNetworkException(ex))
                    {
                        Helper.showNetworkExceptionToast(getActivity());
                    }
                }

                // Results are posted only while the fragment is attached. Otherwise
                // the loading layout stays shown until the next load.
                if (isAdded() && getActivity() != null)
                {
                    getActivity().runOnUiThread(showTradesRunnable);
                }
            }
        };

        // Starting the thread before the visibility changes below is fine. The result runnable is
        // posted to the UI thread, which is busy in this method, so it always runs after the
        // loading state is set.
        new Thread(null, backgroundTask, "MagentoBackground").start();

        getListView().setVisibility(View.GONE);
        // Both list and empty view are hidden so only the loading layout shows; showTradesRunnable
        // decides which one to reveal.
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    // Create runnable for posting
    public Runnable showTradesRunnable = new Runnable()
    {
        public void run()
        {
            // A failed first load leaves trades null. An empty list lets the adapter report empty,
            // so the empty view appears instead.
            if (trades == null)
            {
                trades = new ArrayList<PendingTrade>();
            }

            adapter = new TradeAdapter(getActivity(), R.layout.item_pending_trade, trades);
            setListAdapter(adapter);

            if (getListView() != null)
            {
                if (getListView().getAdapter().isEmpty())
                {
                    getListView().getEmptyView().setVisibility(View.VISIBLE);
                }

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    public class TradeAdapter extends ArrayAdapter<PendingTrade>
    {
        /**
         * This is the same list object as the fragment's trades field, so row positions agree with
         * the click listener.
         */
        public List<PendingTrade> trades;

        public TradeAdapter(Context context, int textViewResourceId, List<PendingTrade> trades)
        {
            super(context, textViewResourceId, trades);
            this.trades = trades;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled row is reused and a new one is inflated only when none is given. Every
            // field below is reset on each bind, so a reused row never shows stale data.
            if (convertView == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_pending_trade, null);
            }

            PendingTrade trade = trades.get(position);
            TextView offeringFranchise = (TextView) view.findViewById(R.id.txtOfferingFranchise);
            TextView offeringItems = (TextView) view.findViewById(R.id.txtOfferingItems);
            TextView receivingFranchise = (TextView) view.findViewById(R.id.txtReceivingFranchise);
            TextView receivingItems = (TextView) view.findViewById(R.id.txtReceivingItems);
            TextView txtComments = (TextView) view.findViewById(R.id.txtComments);
            TextView txtExpires = (TextView) view.findViewById(R.id.txtExpires);

            // Each text view gets the Rokkitt font from FontService on every bind.
            offeringFranchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            offeringItems.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            receivingFranchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            receivingItems.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtComments.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));
            txtExpires.setTypeface(FontService.getInstance(getActivity()).getFont(FontName.Rokkitt));

            offeringFranchise.setText(String.format("%s offered:", Helper.toHtml(trade.getOfferingFranchise().getName())));
            receivingFranchise.setText(String.format("to %s for:", Helper.toHtml(trade.getReceivingFranchise().getName())));

            // The comments and expiry lines are hidden when empty. Visibility is set in both
            // branches because a reused row may carry the other state.
            if (Helper.isNullOrEmpty(trade.getComments()))
            {
                txtComments.setVisibility(View.GONE);
            }
            else
            {
                txtComments.setText(trade.getComments());
                txtComments.setVisibility(View.VISIBLE);
            }

            if (Helper.isNullOrEmpty(trade.getExpires()))
            {
                txtExpires.setVisibility(View.GONE);
            }
            else
            {
                txtExpires.setText(String.format("Expires %s", trade.getExpires()));
                txtExpires.setVisibility(View.VISIBLE);
            }

            // Builds the offering side with one line per item: the blind bid, then players, then
            // picks, each ending in a newline.
            StringBuilder items = new StringBuilder();

            // The blind bid is listed only when it exists and its value is non-empty.
            if (trade.getOfferingBlindBid() != null && !Helper.isNullOrEmpty(trade.getOfferingBlindBid().getValue()))
            {
                items.append(String.format("%s\n", trade.getOfferingBlindBid().getValue()));
            }

            for (Player player : trade.getOfferingPlayers())
            {
                // Null entries in the player list are skipped.
                if (player != null)
                {
                    String text = String.format("%s %s %s\n", player.getName(), player.getTeam(), player.getPosition());

                    items.append(text);
                }
            }

            for (DraftPick pick : trade.getOfferingPicks())
            {
                if (pick != null)
                {
                    // Picks in Constants.BaseYear show the exact slot; for example, round 2 pick 5
                    // gives "Pick 2.5". Picks in other years show the round and the franchise that
                    // owns the pick.
                    if (pick.getYear().equals(Constants.BaseYear))
                    {
                        String text = String.format("Year %s, Pick %s.%s\n", pick.getYear(), pick.getRound(), pick.getPick());

                        items.append(text);
                    }
                    else
                    {
                        String text = String.format("Year %s, Round %s from %s\n", pick.getYear(), pick.getRound(), Helper.toHtml(pick.getFranchise().getName()));

                        items.append(text);
                    }
                }
            }

            String itemsText = items.toString();

            if (!Helper.isNullOrEmpty(itemsText))
            {
                // Drops the final newline so the text view ends without a blank line; "A KC QB\nB
                // NE RB\n" becomes "A KC QB\nB NE RB".
                itemsText = itemsText.substring(0, itemsText.length() - 1);
                offeringItems.setText(itemsText);
            }
            else
            {
                // Cleared explicitly so a reused row does not keep an earlier trade's items.
                offeringItems.setText("");
            }

            // The receiving side repeats the same steps using the receiving fields.
            items = new StringBuilder();

            if (trade.getReceivingBlindBid() != null && !Helper.isNullOrEmpty(trade.getReceivingBlindBid().getValue()))
            {
                items.append(String.format("%s\n", trade.getReceivingBlindBid().getValue()));
            }

            for (Player player : trade.getReceivingPlayers())
            {
                if (player != null)
                {
                    String text = String.format("%s %s %s\n", player.getName(), player.getTeam(), player.getPosition());

                    items.append(text);
                }
            }

            for (DraftPick pick : trade.getReceivingPicks())
            {
                if (pick != null)
                {
                    if (pick.getYear().equals(Constants.BaseYear))
                    {
                        String text = String.format("Year %s, Pick %s.%s\n", pick.getYear(), pick.getRound(), pick.getPick());

                        items.append(text);
                    }
                    else
                    {
                        String text = String.format("Year %s, Round %s from %s\n", pick.getYear(), pick.getRound(), Helper.toHtml(pick.getFranchise().getName()));

                        items.append(text);
                    }
                }
            }

            itemsText = items.toString();

            if (!Helper.isNullOrEmpty(itemsText) && itemsText.length() > 0)
            {
                itemsText = itemsText.substring(0, itemsText.length() - 1);
                receivingItems.setText(itemsText);
            }
            else
            {
                receivingItems.setText("");
            }

            return view;
        }
    }

    /**
     * Handles a choice from the respond dialog and asks the user to confirm it. It keeps items so
     * the clicked index can be mapped back to its label.
     */
    public class TradeResponseListener implements DialogInterface.OnClickListener
    {
        public final CharSequence[] items;
        public final PendingTrade trade;

        public TradeResponseListener(CharSequence[] items, PendingTrade trade)
        {
            this.items = items;
            this.trade = trade;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            String title = "";
            String message = "";
            String response = "";

            // These labels must match the ones in showTradeDialog exactly. If none matches, the
            // confirm dialog shows empty text and passes an empty response.
            if (items[which].equals("Accept Trade"))
            {
                title = "Accept Trade?";
                message = "Are you sure you want to accept this trade?";
                response = "accept";
            }
            else if (items[which].equals("Reject Trade"))
            {
                title = "Reject Trade?";
                message = "Are you sure you want to reject this trade?";
                response = "reject";
            }
            else if (items[which].equals("Revoke Trade"))
            {
                title = "Revoke Trade?";
                message = "Are you sure you want to revoke this trade?";
                response = "revoke";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            // The dialog is non-cancelable, so the user must answer Yes or No; Yes hands the
            // chosen response to respondToTrade.
            alert.setTitle(title).
                    setMessage(message).
                    setCancelable(false).
                    setPositiveButton("Yes", new TradeConfirmListener(response)).
                    setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }).create().show();
        }

        /**
         * Carries the response string; the trade comes from the enclosing listener.
         */
        public class TradeConfirmListener implements DialogInterface.OnClickListener
        {
            public final String response;

            public TradeConfirmListener(String response)
            {
                this.response = response;
            }

            public void onClick(DialogInterface dialog, int which)
            {
                respondToTrade(trade, response);
            }
        }
    }

    public final void showTradeDialog(PendingTrade trade)
    {
        CharSequence[] items;

        // When the user's own franchise made the offer, only revoking is offered. Otherwise the
        // user is the receiver and may accept or reject.
        if (trade.getOfferingFranchise().getId().equals(league.getFranchiseId()))
        {
            items = new CharSequence[]
                    {
                            "Revoke Trade"
                    };
        }
        else
        {
            items = new CharSequence[]
                    {
                            "Accept Trade",
                            "Reject Trade"
                    };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Respond to Trade");
        builder.setItems(items, new PendingTradesFragment.TradeResponseListener(items, trade)).show();
    }

    public final void respondToTrade(final PendingTrade trade, final String response)
    {
        backgroundTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Only UnauthorizedException is caught here; it sends the user to reauthorize
                    // instead of showing a result.
                    responseMessage = leagueService.respondToTrade(league, trade, response);
                    getActivity().runOnUiThread(showResultRunnable);
                }
				catch (UnauthorizedException e)
                {
                    getActivity().runOnUiThread(reauthorizeRunnable);
                }
            }
        };

        new Thread(null, backgroundTask, "MagentoBackground").start();

        // The dialog is shown after the thread starts. Both result runnables run later on the UI
        // thread, after this assignment, and cancel it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
                "Responding to trade...", true);
        progressDialog.setCancelable(true);
    }

    public Runnable showResultRunnable = new Runnable()
    {
        public void run()
        {
            progressDialog.cancel();
            Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_LONG).show();
            // Reloads the list so it reflects the server's state after the response.
            loadTrades();
        }
    };

    public Runnable reauthorizeRunnable = new Runnable()
    {
        public void run()
        {
            progressDialog.cancel();
			Intent intent = new Intent(getActivity(), ReauthorizeFranchiseActivity.class);
            intent.putExtra("League", league);
            // The result comes back in onActivityResult, which stores the new token on league.
            startActivityForResult(intent, Constants.RequestCodeUnauthorized);
        }
    };
}
