/*
 * Shows a league's draft picks in a list with pull-to-refresh; tapping a drafted non-"Def" player
 * opens PlayerDetailActivity. onCreateView binds the loading and pull-to-refresh layouts.
 * onActivityCreated then reads the "League" argument, sets the title, wires the pull and tap
 * listeners, and starts the first load. Each load, first or pulled, runs DraftService on a new
 * thread, stores the records field and posts updateRunnable. updateRunnable swaps in a new
 * DraftRecordAdapter and ends the refresh indicator.
 */
package com.cydarix.mfl.ui.fragments;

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
import com.cydarix.mfl.models.DraftRecord;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.DraftService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DraftRoomFragment extends ListFragment
{
	private View rootView;
	private PullToRefreshLayout pullToRefreshLayout;
	private LinearLayout loadingLayout;

	private League league;
	private DraftService draftService = new DraftService();
	private List<DraftRecord> records;
	private DraftRecordAdapter recordAdapter;

	private Runnable loadRunnable;
	/**
	 * Builds a new adapter on every load instead of updating the old one. Null or empty results
	 * become an empty list, so the adapter is never given null.
	 */
	private Runnable updateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (records == null || records.size() == 0)
			{
				records = new ArrayList<DraftRecord>();
			}
			recordAdapter = new DraftRecordAdapter(getActivity(), R.layout.item_draft_room, records);
			setListAdapter(recordAdapter);

			// Update UI
			if (getListView() != null)
			{
				// The empty view is shown only when there are no records; the list itself is made
				// visible in either case.
				if (getListView().getAdapter().isEmpty())
				{
					getListView().getEmptyView().setVisibility(View.VISIBLE);
				}
				getListView().setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				// Ends the refresh indicator for both a pull and the first load.
				pullToRefreshLayout.setRefreshComplete();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		this.league = (League)getArguments().getSerializable("League");

		// Set custom activity title
		if (this.getActivity() != null && this.getActivity().getActionBar() != null)
		{
			this.getActivity().getActionBar().setTitle("Draft Room");
		}

		// Set up pull-to-refresh
		ActionBarPullToRefresh.from(getActivity())
				.theseChildrenArePullable(android.R.id.list)
				.listener(new OnRefreshListener()
				{
					@Override
					public void onRefreshStarted(View view)
					{
						// Every pull starts another fetch thread, and its result overwrites
						// records.
						DraftRoomFragment.this.loadDraftResults();
					}
				})
				.setup(pullToRefreshLayout);

		// Initialize list settings
		ListView list = getListView();
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position is used directly as the adapter index.
				openPlayerDetail(position);
			}
		});

		// Set up draft room data
		this.loadDraftResults();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Bind to the fragment layout
		rootView = inflater.inflate(R.layout.fragment_draft_room, null);
		this.loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
		this.pullToRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.layPullToRefresh);
		return rootView;
	}

	private void openPlayerDetail(int index)
	{
		try
		{
			DraftRecord record = recordAdapter.getItem(index);
			// No detail screen opens for picks without a player or for the "Def" position. Any
			// exception, such as a missing position, ends the method without opening anything.
			if (record.getPlayer() != null && !record.getPlayer().getPosition().equals("Def"))
			{
				Intent intent = new Intent(this.getActivity(), PlayerDetailActivity.class);
				intent.putExtra("Player", record.getPlayer());
				intent.putExtra("League", league);
				startActivity(intent);
			}
		}
		catch (Exception ex)
		{
		}
	}

	private void loadDraftResults()
	{
		// Execute service call on background thread
		loadRunnable = new Runnable()
		{
			public void run()
			{
				try
				{
					// On failure records keeps its previous list, so a failed refresh redisplays
					// the old picks.
					records = draftService.getDraftResults(getActivity(), league);
				}
				catch (Exception ex)
				{
					if (isVisible() && Helper.isNetworkException(ex))
					{
						Helper.showNetworkExceptionToast(getActivity());
					}
				}

				// Update UI on main thread
				if (isAdded() && getActivity() != null)
				{
					getActivity().runOnUiThread(updateRunnable);
				}
			}
		};
		// As in the first load, updateRunnable is queued on the UI thread, so it runs only after
		// the loading state below has been set.
		Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
		thread.start();

		// Set data state to loading
		getListView().setVisibility(View.GONE);
		// The list must have an empty view set, because getEmptyView is called here without a null
		// check.
		getListView().getEmptyView().setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps its own reference to the list so getView can look at the pick before the current one.
	 */
	private class DraftRecordAdapter extends ArrayAdapter<DraftRecord>
	{
		private List<DraftRecord> records;

		public DraftRecordAdapter(Context context, int textViewResourceId, List<DraftRecord> objects)
		{
			super(context, textViewResourceId, objects);
			// This is the same list passed to the superclass, so getItem(index) and
			// records.get(index) return the same record.
			this.records = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			// Load row layout
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_adp, null);
			}

			// Get list record for the current row
			final DraftRecord record = records.get(position);
			if (record != null)
			{
				// Bind to row layout views
				TextView txtPlayer = (TextView) v.findViewById(R.id.txtPlayer);
				TextView txtPlayerDetail = (TextView) v.findViewById(R.id.txtPlayerDetail);
				TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);

				// Render row content
				txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
				txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
				txtStatus.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

				// Get team name from league franchise list
				String teamName = "NA";
				// A linear search of the league's franchises for the pick's owner; when none
				// matches, the name stays "NA".
				for (Franchise franchise : league.getFranchises())
				{
					if (franchise.getId().equals(record.getFranchiseId()))
					{
						teamName = franchise.getName();
						break;
					}
				}
				// Rows can be recycled through convertView, so the detail line is hidden first and
				// shown only when a player is known. Otherwise a recycled row could keep a visible
				// detail line from an earlier pick.
				txtPlayerDetail.setVisibility(View.GONE);

				// Format round label to trim leading zero (e.g. convert 01 to 1)
				String round = record.getRound();
				// Only one leading zero is removed: "01" becomes "1", and "10" is unchanged.
				if (round.startsWith("0"))
				{
					round = round.substring(1);
				}

				// Generate player name text
				if (record.getPlayerId() != null)
				{
					// A pick with a player id reads "round.pick - name", or "Unknown Player" when
					// the player object is missing.
					if (record.getPlayer() != null)
					{
						txtPlayer.setText(round + "." + record.getPick() + " - " + record.getPlayer().getName());
						txtPlayerDetail.setText(String.format("%s | %s",
								record.getPlayer().getPosition(),
								Helper.convertShortNameToFullName(record.getPlayer().getTeam())));
						txtPlayerDetail.setVisibility(View.VISIBLE);
					}
					else
					{
						txtPlayer.setText(round + "." + record.getPick() + " - " + "Unknown Player");
					}
				}
				else if (position == 0)
				{
					// The first row, or an unpicked row right after a made pick, is marked "On The
					// Clock!". For example, if 1.1 is picked and 1.2 and 1.3 are not, 1.2 shows
					// "On The Clock!" and 1.3 shows only "1.3".
					txtPlayer.setText(round + "." + record.getPick() + " - On The Clock!");
				}
				else
				{
					DraftRecord previousRecord = records.get(position - 1);
					if (previousRecord.getPlayerId() != null)
					{
						txtPlayer.setText(round + "." + record.getPick() + " - On The Clock!");
					}
					else
					{
						txtPlayer.setText(round + "." + record.getPick());
					}
				}

				// Generate status text
				String status = "";
				if (record.getTimestamp() != null)
				{
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a");
					// The timestamp is taken as seconds and multiplied by 1000 for Date's
					// milliseconds. Lowercasing the formatted text turns the AM/PM marker into
					// "am"/"pm".
					Date date = new Date(Long.parseLong(record.getTimestamp()) * 1000);
					status = Helper.toHtml(teamName) + " - " + format.format(date).toLowerCase();
				}
				else
				{
					// Without a timestamp, the status shows only the team name.
					status = "" + Helper.toHtml(teamName);
				}
				txtStatus.setText(status);
			}

			// Return the view
			return v;
		}
	}

}
