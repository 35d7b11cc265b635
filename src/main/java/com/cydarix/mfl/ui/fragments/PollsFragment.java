/*
 * Lists a league's polls. They are loaded on a background thread behind a loading view, then bound
 * through PollAdapter on the UI thread. Tapping a poll opens its detail screen for a result, and
 * when that screen returns RESULT_OK the list is fetched again. The polls field is shared by the
 * loader thread, the UI update and the click handler.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Poll;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.PollDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class PollsFragment extends ListFragment {
  private League league;
  private LeagueService leagueService;
  private List<Poll> polls;
  private PollAdapter adapter;
  private LinearLayout loadingLayout;
  private Runnable loadPollsTask;
  private View rootView;
  /**
   * Request code that ties onActivityResult back to the detail screen started by a row click.
   */
  private int pollDetailRequestCode = 100;
  
  public PollsFragment() {
    leagueService = new LeagueService();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_polls, null);
    loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    // Requires a League argument; it is passed to the poll fetch and to the detail screen.
    league = (League) getArguments().getSerializable("League");
    
    if (getActivity() != null && getActivity().getActionBar() != null)
      getActivity().getActionBar().setTitle("Polls");
    
    ListView lv = getListView();
    lv.setTextFilterEnabled(true);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent intent = new Intent(getActivity(), PollDetailActivity.class);
          intent.putExtra("League", league);
          // polls is the same list given to the current adapter, so the row position picks the
          // tapped poll.
          intent.putExtra("Poll", polls.get(position));
          
          startActivityForResult(intent, pollDetailRequestCode);
        }
      });
    
    loadPolls();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == pollDetailRequestCode) {
      if (resultCode == Activity.RESULT_OK) {
        // Any other result, such as a cancel, keeps the current list.
        loadPolls();
      }
    }
  }
  
  private void loadPolls() {
    loadPollsTask = new Runnable() {
      @Override
      public void run() {
        try {
          // If this throws, polls keeps its previous value; a null from a failed first load
          // becomes an empty list in updateUiTask.
          polls = leagueService.getPolls(league);
        }
        catch (Exception ex) {
          if (Helper.isNetworkException(ex))
            Helper.showNetworkExceptionToast(getActivity());
        }
        
        // Results for a detached fragment are dropped, and the loading view stays
        // visible.
        if (isAdded() && getActivity() != null) {
          // Posted from the worker thread, so it runs only after loadPolls has finished setting
          // the loading visibility below.
          getActivity().runOnUiThread(updateUiTask);
        }
      }
    };
    
    Thread thread =  new Thread(null, loadPollsTask, "MagentoBackground");
    thread.start();
    
    // Hides both the list and its empty view so neither shows under the loading view.
    getListView().setVisibility(View.GONE);
    getListView().getEmptyView().setVisibility(View.GONE);
    loadingLayout.setVisibility(View.VISIBLE);
  }
  
  private Runnable updateUiTask = new Runnable() { 
    @Override
    public void run() {
      // create the poll adapter
      if (polls == null || polls.size() == 0) {
        // Replaces a null or empty result with a fresh list so the adapter always holds one.
        polls = new ArrayList<Poll>();
      }
      
      adapter = new PollAdapter(getActivity(), R.layout.item_poll, polls);
      setListAdapter(adapter);
      
      if (getListView() != null) {
        // The empty view is shown only when nothing loaded; otherwise it stays hidden as loadPolls
        // left it.
        if (getListView().getAdapter().isEmpty()) {
          getListView().getEmptyView().setVisibility(View.VISIBLE);
        }
        
        getListView().setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
      }
    }
  };
  
  // list-item adapter for populating the polls list.
  class PollAdapter extends ArrayAdapter<Poll> {
    private List<Poll> polls;

    public PollAdapter(Context context, int textViewResourceId, List<Poll> polls) {
      super(context, textViewResourceId, polls);
      this.polls = polls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Rows are recycled, so every text below is set on each call.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_poll, null);
      }
      
      Poll poll = polls.get(position);
      
      TextView question = (TextView)v.findViewById(R.id.txtQuestion);
      TextView franchise = (TextView)v.findViewById(R.id.txtFranchise);
      TextView details = (TextView)v.findViewById(R.id.txtDetails);
      
      // question
      question.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
      
      // franchise
      franchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
      
      // details
      details.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
      
      question.setText(poll.getQuestion());
      
      // The author line is cleared when there is no author or name, so a reused row does not keep
      // another poll's author.
      if (poll.getAuthor() != null && !Helper.isNullOrEmpty(poll.getAuthor().getName()))
        franchise.setText(String.format("by %s", Helper.toHtml(poll.getAuthor().getName())));
      else
        franchise.setText("");
      
      details.setText(String.format("expires %s", poll.getExpires()));
      
      return v;
    }
  }
}
