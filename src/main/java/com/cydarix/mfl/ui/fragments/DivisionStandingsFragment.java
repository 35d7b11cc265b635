/*
 * Shows a league's franchise standings, grouped under one header per division. onCreateView binds
 * the layout fields, then onActivityCreated reads the "League" argument and calls loadStandings.
 * loadStandings fetches standings from LeagueService on a new thread and shows the loading layout.
 * The thread stores the result in the shared franchises field and posts updateRunnable to the UI
 * thread. updateRunnable then rebuilds the rows and picks the empty or content layout.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DivisionStandingsFragment extends Fragment
{
	private View rootView;
	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ScrollView scrollView;

	private League league;
	private List<Franchise> franchises;

	private Runnable loadRunnable;
	/**
	 * Runs on the UI thread after each fetch. If anything throws part-way, the views added so far
	 * stay, and the child-count check below decides between the empty and content layouts.
	 */
	private Runnable updateRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				// Bucket franchises into group-lists by division
				Hashtable<String, List<Franchise>> groups = new Hashtable<String, List<Franchise>>();
				// A failed first fetch leaves franchises null, so no groups are built and the
				// empty layout is shown.
				if (franchises != null)
				{
					for (Franchise franchise : franchises)
					{
						// Franchises with no division are left out of the display entirely.
						if (franchise != null && franchise.getDivision() != null)
						{
							// The first franchise seen in a division creates its list; later ones
							// are appended, so each division keeps the service's list order.
							if (!groups.containsKey(franchise.getDivision()))
							{
								List<Franchise> divisionFranchises = new ArrayList<Franchise>();
								divisionFranchises.add(franchise);
								groups.put(franchise.getDivision(), divisionFranchises);
							}
							else
							{
								List<Franchise> divisionFranchises = groups.get(franchise.getDivision());
								divisionFranchises.add(franchise);
								groups.put(franchise.getDivision(), divisionFranchises);
							}
						}
					}
				}

				// Build a separate group-list for each division
				contentLayout.removeAllViews();
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Divisions appear in Hashtable key-enumeration order, not in the order they were
				// first seen.
				Enumeration names = groups.keys();
				while (names.hasMoreElements())
				{
					// Group header
					String division = (String) names.nextElement();
					List<Franchise> divisionFranchises = groups.get(division);
					View divisionHeaderItem = inflater.inflate(R.layout.item_division_header, null);
					TextView txtPosition = (TextView) divisionHeaderItem.findViewById(R.id.txtPosition);
					txtPosition.setText(division);
					txtPosition.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
					contentLayout.addView(divisionHeaderItem);

					// Franchise rows
					int rank = 1;
					// Rank restarts at 1 for each division and follows list position, so the third
					// franchise in a division is shown as "3. name".
					for (Franchise franchise : divisionFranchises)
					{
						final View standingsItem = inflater.inflate(R.layout.item_division_standings, null);
						TextView txtTeam = (TextView)standingsItem.findViewById(R.id.txtTeam);
						TextView txtTeamRecord = (TextView)standingsItem.findViewById(R.id.txtTeamRecord);
						TextView txtTeamDetail = (TextView)standingsItem.findViewById(R.id.txtTeamDetail);
						txtTeam.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
						txtTeamRecord.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
						txtTeamDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

						txtTeam.setText(String.format("%s. %s", rank++, Helper.toHtml(franchise.getName())));
						// Draws are shown only when present and not "0": wins "7", losses "5",
						// draws "1" gives "7 - 5 - 1", while draws "0" gives "7 - 5".
						if (!Helper.isNullOrEmpty(franchise.getDraws()) && !franchise.getDraws().equals("0"))
						{
							txtTeamRecord.setText(String.format("%s - %s - %s", franchise.getWins(), franchise.getLosses(), franchise.getDraws()));
						}
						else
						{
							txtTeamRecord.setText(String.format("%s - %s", franchise.getWins(), franchise.getLosses()));
						}
						// Streak type and length are joined with no space, so "W" and "3" show as
						// "W3".
						txtTeamDetail.setText(String.format("%s%s | PF %s | PA %s | PR %s",
								franchise.getStreakType(),
								franchise.getStreakLength(),
								franchise.getPointsForced(),
								franchise.getPointsAllowed(),
								franchise.getPowerRanking()));

						contentLayout.addView(standingsItem);
					}
				}
			}
			catch (Exception ex)
			{
			}

			// Check data state
			if (contentLayout.getChildCount() == 0)
			{
				// Empty
				scrollView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				// Both branches hide the loading layout, which ends the loading state set by
				// loadStandings.
				loadingLayout.setVisibility(View.GONE);
			}
			else
			{
				// Has content
				scrollView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold a serializable League under "League"; it is passed to the
		// service as is.
		this.league = (League)getArguments().getSerializable("League");
		// Must run after onCreateView, because loadStandings changes the visibility of the bound
		// layouts.
		this.loadStandings();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Bind to the fragment layout
		rootView = inflater.inflate(R.layout.fragment_division_standings, null);
		this.contentLayout = (LinearLayout)rootView.findViewById(R.id.layContent);
		this.loadingLayout = (LinearLayout)rootView.findViewById(R.id.layLoading);
		this.emptyLayout = (LinearLayout)rootView.findViewById(R.id.layEmpty);
		this.scrollView = (ScrollView)rootView.findViewById(R.id.layScrollView);
		return rootView;
	}

	private void loadStandings()
	{
		// Execute service call on background thread
		this.loadRunnable = new Runnable()
		{
			public void run()
			{
				try
				{
					LeagueService leagueService = new LeagueService();
					// Written on the background thread and read by updateRunnable only after the
					// runOnUiThread hand-off below.
					franchises = leagueService.getMflStandings(league);
				}
				catch (Exception ex)
				{
					// Only network errors shown while visible produce a toast. On any failure,
					// franchises keeps its earlier value, which is null on the first load.
					if (isVisible() && Helper.isNetworkException(ex))
					{
						Helper.showNetworkExceptionToast(getActivity());
					}
				}

				// Update UI on main thread
				if (isAdded() && getActivity() != null)
				{
					// Skipped once the fragment is detached, so no UI update runs without an
					// activity.
					getActivity().runOnUiThread(updateRunnable);
				}
			}
		};
		// The thread starts before the loading state is set. This cannot overwrite the result,
		// because updateRunnable is queued on this same UI thread and can only run after this
		// method returns.
		Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
		thread.start();

		// Set data state to loading
		scrollView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

}
