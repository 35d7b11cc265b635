package com.cydarix.mfl.ui.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.services.PlayerService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.FontService.FontName;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

/**
 * Shows each franchise as a heading followed by its injured reserve players inside a scroll view.
 * The data is loaded on a background thread, and a loading panel and an empty panel are swapped in
 * around it.
 */
public class InjuredReservedFragment extends Fragment {

	// Main view of the fragment.
	private View rootView;

	// Main content layout which holds all the view
	private LinearLayout contentLayout;

	// Layout containing the loading logo animation
	private LinearLayout loadingLayout;

	// Layout shown when there are no matches found.
	private LinearLayout emptyLayout;

	// Scroll view
	private ScrollView scrollView;

	// Background action that loads the injured reserves.
	private Runnable loadRunnable;

	// The currently selected league.
	private League league;

	// Service used to retrieve player data.
	private PlayerService playerService = new PlayerService();

	// Franchises with their injured reserve players.
	private List<Franchise> franchises;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Load the used league.
		league = (League) getArguments().getSerializable("League");

		// Set action bar text.
		ActionBar actionBar = getActivity() != null ? getActivity()
				.getActionBar() : null;
		if (actionBar != null)
			actionBar.setTitle("Injured Reserve");

		// Load injured reserves.
		loadInjuredReserve();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Initialize the fragment view.
		rootView = inflater.inflate(R.layout.fragment_injured_reserve, null);

		// Initialize the fragment controls.
		contentLayout = (LinearLayout) rootView.findViewById(R.id.layContent);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.layEmpty);
		scrollView = (ScrollView) rootView.findViewById(R.id.layScrollView);

		return rootView;
	}

	/**
	 * Load the list of injured reserves for the selected league.
	 */
	private void loadInjuredReserve() {
		// Set load action to run in the background.
		loadRunnable = new Runnable() {
			@Override
			public void run() {
				// If loading fails, franchises keeps its previous value, which is null on the
				// first load. The view update still runs: iterating over null throws, the
				// exception is caught there, and the empty view is shown.
				try {
					// Retrieve injured reserves.
					franchises = playerService.getInjuredReserve(getActivity(),
							league);
				} catch (Exception ex) {
					// Show the network exception.
					if (Helper.isNetworkException(ex))
						Helper.showNetworkExceptionToast(getActivity());
				}

				// Setup main thread callback.
				if (isAdded() && getActivity() != null)
					getActivity().runOnUiThread(updateViewRunnable);
			}
		};

		// Start load thread.
		Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
		// The UI callback is queued behind this method, so the loading panel set below appears
		// before the callback replaces it.
		thread.start();

		// Show loading panel.
		scrollView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	// Serves as the injured reserve load callback.
	private Runnable updateViewRunnable = new Runnable() {
		// Runs on the UI thread through runOnUiThread and rebuilds every row from scratch each
		// time.
		public void run() {
			// Add the injured reserve views to the list.
			try {
				// Reset content views.
				contentLayout.removeAllViews();

				// Get the layout inflater.
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Add each franchise with its players.
				for (Franchise franchise : franchises) {

					// Show injured reserve heading.
					View v = vi.inflate(R.layout.item_division_header, null);

					// Show the heading.
					TextView txtInjuredReserve = (TextView) v
							.findViewById(R.id.txtPosition);
					// Franchise names pass through Helper.toHtml before display.
					txtInjuredReserve.setText(Helper.toHtml(franchise.getName()));
					txtInjuredReserve.setTypeface(FontService.getInstance(
							getActivity()).getFont(FontName.Rokkitt));
					contentLayout.addView(v);

					// The player is final so that each row's click listener opens its own player.
					for (final Player player : franchise.getPlayers()) {
						// Show player detail.
						v = vi.inflate(R.layout.item_injured_reserve, null);

						// Handle player detail click event.
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Start player detail activity.
								Intent intent = new Intent(getActivity(),
										PlayerDetailActivity.class);
								intent.putExtra("Player", player);
								intent.putExtra("League", league);
								startActivity(intent);
							}
						});

						// Show player detail.
						TextView txtPlayer = (TextView) v
								.findViewById(R.id.txtPlayer);
						TextView txtPlayerDetail = (TextView) v
								.findViewById(R.id.txtPlayerDetail);

						txtPlayer.setTypeface(FontService.getInstance(
								getActivity()).getFont(FontName.Rokkitt));
						txtPlayerDetail.setTypeface(FontService.getInstance(
								getActivity()).getFont(FontName.Rokkitt));

						txtPlayer.setText(player.getName());
						txtPlayerDetail
								.setText(String.format(
										"%s | %s",
										player.getPosition(),
										Helper.convertShortNameToFullName(player
												.getTeam())));

						// Add the player to the content layout.
						contentLayout.addView(v);
					}
				}
			} catch (Exception ex) {
				// Errors leave the views built so far.
			}

			// Check if views have been populated.
			if (contentLayout.getChildCount() == 0) {
				// Show the empty view.
				scrollView.setVisibility(View.GONE);
				// The child count includes headings, so a franchise with no players still counts
				// as content. The empty view appears only when nothing at all was added, such as
				// after a failed load.
				contentLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			} else {
				// Show the content view.
				scrollView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	};

}
