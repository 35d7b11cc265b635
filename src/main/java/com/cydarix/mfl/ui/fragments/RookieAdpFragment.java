/*
 * Shows a ranked list of rookie players by average draft position for a league passed in the
 * fragment arguments. onCreateView inflates the layout and finds the loading panel.
 * onActivityCreated reads the league, wires row clicks and starts a load for "All Positions".
 * getData fetches on a background thread and shows the loading panel; updateListRunnable then
 * builds the adapter on the UI thread over the shared players field. A tapped row opens player
 * detail with the player at that index and the league.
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
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class RookieAdpFragment extends ListFragment {

	public View rootView;

	public League league;
	public List<Player> players;
	public LinearLayout loadingLayout;

	public RookieAdpAdapter adapter;

	/**
	 * The position string goes straight to Helper.getRookieAdp, and the result replaces the shared
	 * players field that the click handler and the next adapter both read.
	 */
	public void getData(final String position) {

		Runnable loadAdpAction = new Runnable() {
			public void run() {

				// Runs off the UI thread, so views are touched only later, inside
				// updateListRunnable on the UI thread.
				players = Helper.getRookieAdp(getActivity(), position);

				// The fragment may have been detached while loading, and posting then
				// would reach for a missing activity.
				if (isAdded() && getActivity() != null) {
					getActivity().runOnUiThread(updateListRunnable);
				}

			}

		};

		// getData is called on the UI thread, so the posted update is queued behind the visibility
		// changes below and cannot run before they finish, even if loading ends first.
		Thread thread = new Thread(null, loadAdpAction, "MagentoBackground");
		thread.start();

		// before the results are loaded there is no point showing empty list
		// lets show a progress bar
		getListView().setVisibility(View.GONE);
		getListView().getEmptyView().setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Each load builds a fresh adapter over the list just fetched instead of updating the old one,
	 * then hides the loading panel.
	 */
	public Runnable updateListRunnable = new Runnable() {
		public void run() {

			adapter = new RookieAdpAdapter(getActivity(),
					R.layout.item_adp, players);
			setListAdapter(adapter);
			loadingLayout.setVisibility(View.GONE);

		}
	};

	/**
	 * The position from the click indexes players directly, which matches because the adapter
	 * shows that same list in the same order.
	 */
	public final void showPlayerDetail(int position) {
		Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
		intent.putExtra("Player", players.get(position));
		intent.putExtra("League", league);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Callers must set a "League" argument before this runs; it is read as Serializable and
		// passed on under the same key.
		league = (League) getArguments().getSerializable("League");

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				showPlayerDetail(position);

			}
		});

		// The first load covers every position; getData can be called again later with another
		// filter.
		getData("All Positions");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Keeps a reference to the loading panel so getData and updateListRunnable can toggle it.
		rootView = inflater.inflate(R.layout.fragment_rookie_adp, null);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

		return rootView;
	}

	public class RookieAdpAdapter extends ArrayAdapter<Player> {
		public List<Player> players;

		public RookieAdpAdapter(Context context, int textViewResourceId,
				List<Player> objects) {
			super(context, textViewResourceId, objects);

			this.players = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_adp, null);
			}
			// Reads the list reference stored in the constructor, which is the one passed to the
			// super constructor.
			Player p = players.get(position);
			if (p != null) {

				TextView playerLine = (TextView) v
						.findViewById(R.id.txtPlayer);
				TextView playerDetailLine = (TextView) v
						.findViewById(R.id.txtPlayerDetail);
				TextView statusLine = (TextView) v
						.findViewById(R.id.txtStatus);

				playerLine.setTypeface(FontService.getInstance(getActivity())
						.getFont(FontService.FontName.Rokkitt));
				playerDetailLine.setTypeface(FontService.getInstance(getActivity())
						.getFont(FontService.FontName.Rokkitt));
				statusLine.setTypeface(FontService.getInstance(getActivity())
						.getFont(FontService.FontName.Rokkitt));

				// Rank is 1-based, so row 0 shows as "1. " followed by the name.
				playerLine.setText(String.format("%s. %s",
						(position + 1), p.getName()));

				playerDetailLine.setText(String.format("%s | %s",
						p.getPosition(), Helper.convertShortNameToFullName(p
								.getTeam())));
				// "High" shows the minimum pick number and "Low" the maximum, since an earlier
				// pick is a smaller number.
				statusLine.setText(String.format(
						"ADP: %s, High: %s, Low: %s, Drafted: %s",
						p.getAveragePick(), p.getMinPick(), p.getMaxPick(),
						p.getDraftsSelectedIn()));
			}
			return v;
		}
	}

}
