/*
 * Shows a league's message board threads as a list that is fetched on a background thread and
 * drawn by the inner adapter. onActivityCreated reads the League argument, wires pull-to-refresh
 * and row taps, then calls loadThreads. loadThreads hides the list behind a loading view and
 * starts a thread that stores the result in messageThreads and posts updateUiRunnable, which
 * builds a fresh adapter and shows the list again. Tapping a row opens that thread, and the post
 * menu item opens message creation; a successful return from it triggers another load.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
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

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.MessageThread;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.CreateMessageActivity;
import com.cydarix.mfl.ui.activities.MessageBoardThreadActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessageBoardFragment extends ListFragment
{
    private LinearLayout loadingLayout;
    private View rootView;
    private PullToRefreshLayout pullToRefreshLayout;
    private MessageBoardAdapter threadAdapter;
    /**
     * Written by the background loader and read on the UI thread by updateUiRunnable, the adapter
     * and showThread; each load replaces the reference rather than changing the existing list.
     */
    private List<MessageThread> messageThreads;
    private LeagueService leagueService = new LeagueService();
    private League league;
    /**
     * Matched in onActivityResult so that only a return from the post screen started here can
     * trigger a reload.
     */
    private int createMessageRequestCode = 100;
    private Runnable threadLoader;

//=========================================================================================================
// PRIVATE METHODS

    private void loadThreads()
    {
        // The fetch runs off the UI thread. If it throws, messageThreads keeps its previous value,
        // which is null before any successful load, and a toast appears only for network
        // exceptions; other exceptions produce no message.
        threadLoader = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    messageThreads = leagueService.getMessageBoardThreads(league);
                }
                catch (Exception e)
                {
                    if(Helper.isNetworkException(e))
                        Helper.showNetworkExceptionToast(getActivity());
                }

                // The UI update is posted only while the fragment is attached.
                // Otherwise the fetched threads are stored but the list, loading view and refresh
                // indicator are left as they are.
                if(MessageBoardFragment.this.isAdded() && MessageBoardFragment.this.getActivity() != null)
                    MessageBoardFragment.this.getActivity().runOnUiThread(updateUiRunnable);
            }
        };

        // loadThreads runs on the UI thread, so an update posted with runOnUiThread cannot run
        // until this method returns; the hiding below is therefore always applied before
        // updateUiRunnable shows the list again.
        Thread thread = new Thread(null, threadLoader, "MagentoBackground");
        thread.start();

        // Swaps the list and empty view for the loading layout; updateUiRunnable reverses this
        // once the fetch ends.
        getListView().setVisibility(View.GONE);
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

//=========================================================================================================
// PRIVATE METHODS

    private Runnable updateUiRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A null result from a failed first load, or an empty one, becomes a new empty list,
            // so the adapter and showThread never see null.
            if(messageThreads == null || messageThreads.size() == 0)
                messageThreads = new ArrayList<>();

            // A new adapter is built on every load. It wraps the same list object as
            // messageThreads, so list positions and messageThreads indexes match.
            threadAdapter = new MessageBoardAdapter(getActivity(), R.layout.item_messageboard, messageThreads);
            setListAdapter(threadAdapter);

            if(getListView() != null)
            {
                // The empty view is shown only when there are no threads; otherwise it stays
                // hidden as loadThreads left it.
                if(getListView().getAdapter().isEmpty())
                    getListView().getEmptyView().setVisibility(View.VISIBLE);

                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // Called on every update, whether the load came from a pull, the first load or a
                // returned post, so the refresh indicator is cleared in each case.
                pullToRefreshLayout.setRefreshComplete();
            }
        }
    };

    private void showThread(int position)
    {
        // The clicked position indexes messageThreads directly, which holds because the adapter
        // shares that list.
        MessageThread thread = messageThreads.get(position);
        Intent intent = new Intent(getActivity(), MessageBoardThreadActivity.class);
        intent.putExtra("League", league);
        intent.putExtra("MessageThread", thread);
        startActivity(intent);
    }

//=========================================================================================================
// OVERRIDE METHODS

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // A "League" entry is required in the arguments; it is also forwarded to the thread and
        // post screens.
        league = (League)getArguments().getSerializable("League");
        registerForContextMenu(getListView());

        // Only the view with id android.R.id.list is pullable. Each pull calls loadThreads, which
        // starts another thread even if an earlier one is still running.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(android.R.id.list)
                .listener(new OnRefreshListener()
                {
                    @Override
                    public void onRefreshStarted(View view)
                    {
                        loadThreads();
                    }
                })
                .setup(pullToRefreshLayout);

        if(getActivity() != null && getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle("Message Board");

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // Setup on-click listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                showThread(position);
            }
        });

        // The first load; later loads come from pulls or from a successful post.
        loadThreads();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed post, or any other request code, leaves the list as it is.
        if(requestCode == createMessageRequestCode && resultCode == Activity.RESULT_OK)
            loadThreads();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_messageboard, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_messageboard, null);
        // These views are assigned here, before onActivityCreated runs, and loadThreads and
        // updateUiRunnable depend on them.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        pullToRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.layPullToRefresh);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            case R.id.itPost:

                Intent intent = new Intent(getActivity(), CreateMessageActivity.class);
                intent.putExtra("League", league);
                // The request code lets onActivityResult recognise this screen's return.
                startActivityForResult(intent, createMessageRequestCode);
                return true;

            case android.R.id.home:
                // Home finishes the host activity instead of navigating to a parent screen.
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

//=========================================================================================================
// SUBCLASSES

    public class MessageBoardAdapter extends ArrayAdapter<MessageThread>
    {
        /**
         * The same list passed to the superclass; getView reads rows from it by position.
         */
        private List<MessageThread> threads;

        public MessageBoardAdapter(Context context, int textViewResourceId, List<MessageThread> items)
        {
            super(context, textViewResourceId, items);
            threads = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // A recycled row is reused when one is given; otherwise the item layout is inflated.
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_messageboard, null);
            }

            MessageThread thread = threads.get(position);

            // For a null entry the row is returned unchanged, so a recycled view keeps its
            // previous text.
            if (thread != null)
            {
                TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);
                TextView txtFranchise = (TextView) v.findViewById(R.id.txtFranchise);
                TextView txtUpdated= (TextView) v.findViewById(R.id.txtDate);

                txtMessage.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtFranchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtUpdated.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                txtMessage.setText(thread.getSubject());
                // The franchise passes through Helper.toHtml, and the last post time is converted
                // by Helper and prefixed with "Updated: ".
                txtFranchise.setText(Helper.toHtml(thread.getFranchise()));
                txtUpdated.setText(String.format("Updated: %s", Helper.convertFromTimestamp(thread.getLastPost())));
            }

            return v;
        }
    }
}
