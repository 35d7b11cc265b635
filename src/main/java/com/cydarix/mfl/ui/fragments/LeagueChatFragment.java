/*
 * Shows a league's chat messages in a pull-to-refresh list, opening with the copy saved in
 * LeagueChatRepository and going to LeagueService only when that copy is empty, or when the user
 * pulls, or after a new post returns RESULT_OK. loadLeagueChat fetches on a background thread,
 * then hands updateUiRunnable to the UI thread, which rebuilds the adapter, saves the list back to
 * the repository and swaps the loading layout for the list. LeagueChatAdapter renders each item's
 * HTML message, using EmoticonImageGetter to turn emoticon image sources into bundled drawables.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueChatRepository;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.LeagueChatItem;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.CreateChatMessageActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LeagueChatFragment extends ListFragment {

	private List<LeagueChatItem> 	chatItems;
	private LeagueChatAdapter 		chatAdapter;
	private LinearLayout 			loadingLayout;
	private LeagueChatRepository 	chatRepository;
	private League 					league;
	/**
	 * Built once per fragment and reused by every load.
	 */
	private LeagueService 			leagueService 				= new LeagueService();
	private Runnable 				loadTask;
	/**
	 * Tags the post-message activity so onActivityResult can tell its result from others.
	 */
	private int 					requestCode 				= 100;
	private PullToRefreshLayout		pullToRefreshLayout;
	private View 					rootView;
	
	/**
	 * Runs on the UI thread after each fetch, so it may touch views.
	 */
	private Runnable 				updateUiRunnable			= new Runnable() {
		@Override
		public void run() {
			// A failed fetch leaves chatItems as the empty list set in loadLeagueChat, so this
			// block is skipped: the previous adapter stays, and nothing is saved over the stored
			// chat.
			if (chatItems != null && chatItems.size() > 0) {
				chatAdapter = new LeagueChatAdapter(getActivity(), R.layout.item_league_chat, chatItems);
				setListAdapter(chatAdapter);
				// Saving here is what lets onActivityCreated show this chat next time without a
				// network call.
				chatRepository.saveLeagueChat(league, chatItems);
			}
			
			if (getListView() != null) {
				// The empty view is shown only when no adapter exists or it holds no rows, for
				// example on a first load that failed.
				if (getListView().getAdapter() == null || getListView().getAdapter().isEmpty())
					getListView().getEmptyView().setVisibility(View.VISIBLE);
				
				getListView().setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// Ends the pull indicator even when the load came from the post result or from an
				// empty store.
				pullToRefreshLayout.setRefreshComplete();
			}
		}
	};
	
	/**
	 * Maps img sources in message HTML to local drawables by substring, so a full URL ending in
	 * "wink.gif" still matches; unknown or empty sources get null.
	 */
	public class EmoticonImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			if(Helper.isNullOrEmpty(source))
				return null;
			
			int resId;				
			if(source.contains("biggrin.gif"))
				resId = R.drawable.biggrin;
			else if (source.contains("blink.gif"))
				resId = R.drawable.blink;
			else if (source.contains("cool.gif"))
				resId = R.drawable.cool;			
			else if (source.contains("dry.gif"))
				resId = R.drawable.dry;
			else if (source.contains("huh.gif"))
				resId = R.drawable.huh;
			else if (source.contains("laugh.gif"))
				resId = R.drawable.laugh;
			else if (source.contains("mad.gif"))
				resId = R.drawable.mad;
			else if (source.contains("ohmy.gif"))
				resId = R.drawable.ohmy;
			else if (source.contains("ph34r.gif"))
				resId = R.drawable.ph34r;
			else if (source.contains("rolleyes.gif"))
				resId = R.drawable.rolleyes;
			else if (source.contains("sad.gif"))
				resId = R.drawable.sad;
			else if (source.contains("smile.gif"))
				resId = R.drawable.smile;
			else if (source.contains("tongue.gif"))
				resId = R.drawable.tongue;
			else if (source.contains("unsure.gif"))
				resId = R.drawable.unsure;
			else if (source.contains("wink.gif"))
				resId = R.drawable.wink;
			else
				return null;
			
			Drawable drawable = getResources().getDrawable(resId);
			// Html places the image using the drawable's bounds, so without them the emoticon
			// would have no size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			
			return drawable;
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_league_chat, null);
        
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.layPullToRefresh);
 
        return rootView;
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        // The fragment must be created with an arguments bundle holding a Serializable League
        // under "League".
        league = (League)getArguments().getSerializable("League");
        
        if (getActivity() != null && getActivity().getActionBar() != null)
        	getActivity().getActionBar().setTitle("League Chat");
        
        // Now find the PullToRefreshLayout and set it up
        ActionBarPullToRefresh.from(getActivity())
			// Mark the ListView as pullable
        	.theseChildrenArePullable(android.R.id.list)
			.listener(new OnRefreshListener() {
	            @Override
	            public void onRefreshStarted(View view) {
	            	loadLeagueChat();
	            }
	        }).setup(pullToRefreshLayout);
    	
        chatRepository = new LeagueChatRepository(getActivity());
        
    	// The stored chat is shown first; the network is only hit here when nothing was saved for
    	// this league.
    	chatItems = chatRepository.getLeagueChat(league);
		if (chatItems != null && chatItems.size() > 0) {	
			chatAdapter = new LeagueChatAdapter(getActivity(), R.layout.item_league_chat, chatItems);
			setListAdapter(chatAdapter);
		} else {
			loadLeagueChat();
		}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_league_chat, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// Home closes the whole host activity rather than popping the fragment.
            	getActivity().finish();
                return true;
            
            case R.id.itPost:
        		Intent intent = new Intent(getActivity(), CreateChatMessageActivity.class);
        		intent.putExtra("League", league);
        		// The league is passed along so the new message goes to the same league; a
        		// RESULT_OK reply triggers a reload.
        		startActivityForResult(intent, requestCode);
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled posts or other request codes leave the list as is.
		if(requestCode == this.requestCode)
			if(resultCode == Activity.RESULT_OK)
				loadLeagueChat();
	}
    
    private void loadLeagueChat(){
    	
    	loadTask = new Runnable() {
		   public void run() {
				try{
					chatItems = new ArrayList<LeagueChatItem>();
					chatItems = leagueService.getLeagueChat(league);
				}catch(Exception ex){					
					if(Helper.isNetworkException(ex)) {
						Helper.showNetworkExceptionToast(getActivity());
					}
				}
				
				// Results are posted only while the fragment is attached; otherwise
				// chatItems is updated but nothing is shown or saved.
				if(isAdded() && getActivity() != null)
					getActivity().runOnUiThread(updateUiRunnable);
		   }
		};
		
		// The fetch runs off the UI thread, and results come back only through runOnUiThread.
		Thread thread = new Thread(null, loadTask, "MagentoBackground");
		thread.start();
		
    	// Runs right after start; since the worker posts its UI update to the queue, this hiding
    	// always finishes before updateUiRunnable reveals the list.
    	getListView().setVisibility(View.GONE);
    	getListView().getEmptyView().setVisibility(View.GONE);
    	loadingLayout.setVisibility(View.VISIBLE);
    }
    
    private class LeagueChatAdapter extends ArrayAdapter<LeagueChatItem> {

		/**
		 * Captures chatItems when the adapter is built; at both construction sites it is the same
		 * list passed as objects, and later loads build a new adapter instead of changing this
		 * one.
		 */
		List<LeagueChatItem> items = chatItems;

		public LeagueChatAdapter(Context context, int textViewResourceId, List<LeagueChatItem> objects) {
	            super(context, textViewResourceId, objects);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Rows are recycled: a view is only inflated when the list has none to reuse.
	    	if (convertView == null) {		    	
		        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(
		                Context.LAYOUT_INFLATER_SERVICE);
		        convertView = vi.inflate(R.layout.item_league_chat, null);
	    	}
	    	
	    	LeagueChatItem i = items.get(position);
	    	if (i != null) {
	    		final TextView message = (TextView) convertView.findViewById(R.id.txtMessage);
	    		final TextView franchise = (TextView) convertView.findViewById(R.id.txtFranchise);
	    		final TextView date = (TextView) convertView.findViewById(R.id.txtDate);
	    		
	    		message.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
	    		franchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
	    		date.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
	    		
	    		// Message text is HTML; emoticon img tags become inline drawables, and no tag
	    		// handler is given.
	    		message.setText(Html.fromHtml(i.getMessage(), new EmoticonImageGetter(), null));
	    		
	    		// A non-empty recipient marks a private message, for example franchise "A" and to
	    		// "B" show "Private: A to B".
	    		if(!Helper.isNullOrEmpty(i.getTo()))
	    			franchise.setText(String.format("Private: %s to %s", Helper.toHtml(i.getFranchise()), Helper.toHtml(i.getTo())));
	    		else
	    			franchise.setText(Helper.toHtml(i.getFranchise()));
	    		
	    		// Drops the last six characters of the id before conversion, so "1400000000123456"
	    		// passes "1400000000"; ids must have at least six characters.
	    		date.setText(Helper.convertFromTimestamp(i.getId().substring(0, i.getId().length() - 6)));
	    	}
	    	
			return convertView;
	    }
	}
}
