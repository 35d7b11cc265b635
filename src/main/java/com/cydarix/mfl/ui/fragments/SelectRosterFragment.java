/*
 * Lists the franchises of the league passed in the fragment arguments and opens a roster screen
 * for the tapped one. onActivityCreated reads the league, fills the list from
 * league.getFranchises(), sets the action bar title and wires the row click handler. The handler
 * and the adapter both index the franchise list by row position, so a row maps to a franchise only
 * while that list keeps its order.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.activities.RosterPlayersActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class SelectRosterFragment extends ListFragment {

	public League league;

	public View rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Menu items would come from onCreateOptionsMenu below, which adds none.
		setHasOptionsMenu(true);

		league = (League) getArguments().getSerializable("League");

		// The click handler calls league.getFranchises() again, so both calls must return the same
		// order for rows to match franchises.
		setListAdapter(new FranchiseAdapter(getActivity(),
				R.layout.item_adp, league.getFranchises()));

		if (getActivity() != null && getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle("Select Franchise");
		}

		// Registers the list so a long press can raise a context menu.
		registerForContextMenu(getListView());

		// view clicks
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row position indexes straight into the franchise list, e.g. the third row opens
				// franchise index 2.
				Franchise franchise = league.getFranchises().get(position);

				Intent intent = new Intent(getActivity(),
						RosterPlayersActivity.class);
				// The league and the chosen franchise both travel as extras, so the roster screen
				// needs no second lookup.
				intent.putExtra("League", league);
				intent.putExtra("Franchise", franchise);
				startActivity(intent);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_franchise, null);

		return rootView;
	}

	/**
	 * Adds no items, and the base implementation is not called.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public class FranchiseAdapter extends ArrayAdapter<Franchise> {
		public List<Franchise> franchises;

		public FranchiseAdapter(Context context, int textViewResourceId,
				List<Franchise> objects) {
			super(context, textViewResourceId, objects);

			this.franchises = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are inflated only when no recycled view is offered; a recycled row is refilled
			// below.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_select_franchise, null);
			}
			Franchise f = franchises.get(position);

			TextView franchiseLine = (TextView) v
					.findViewById(R.id.txtFranchise);
			franchiseLine.setTypeface(FontService.getInstance(getActivity())
					.getFont(FontService.FontName.Rokkitt));
			// The name goes through Helper.toHtml rather than being set as a plain string.
			franchiseLine.setText(Helper.toHtml(f.getName()));

			return v;
		}

	}
}
