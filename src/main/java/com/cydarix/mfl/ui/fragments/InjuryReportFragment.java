package com.cydarix.mfl.ui.fragments;

import android.app.ActionBar;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.InjuryReport;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.activities.PlayerDetailActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the league's injury reports for the current NFL week, ordered by position. Tapping a row
 * opens the detail screen for that report's player.
 */
public class InjuryReportFragment extends ListFragment {

    // Main view of the fragment.
    private View rootView;

    // Layout to hold loading control.
    private LinearLayout loadingLayout;

    // Background action that loads the injury reports.
    private Runnable loadRunnable;

    // The currently selected league.
    private League league;

    // Service used to retrieve league data.
    private LeagueService leagueService = new LeagueService();

    // List of injury reports to bind to the injury adapter.
    private List<InjuryReport> injuryReports = new ArrayList<InjuryReport>();

    // Adapter the binds values to the injury report list.
    private InjuryReportAdapter injuryAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the options menu.
        setHasOptionsMenu(true);

        // Load the used league.
        league = (League) getArguments().getSerializable("League");

        // Set action bar text.
        ActionBar actionBar = getActivity() != null ? getActivity().getActionBar()
                : null;
        if (actionBar != null)
            actionBar.setTitle("Injury Report");

        // Handle player detail click event.
        getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Start player detail activity.
                Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                // The position indexes injuryReports, which is the list last bound to the adapter
                // in updateViewRunnable.
                intent.putExtra("Player", injuryReports.get(position).getPlayer());
                intent.putExtra("League", league);
                startActivity(intent);
            }
        });

        // Load injury reports.
        loadInjuryReports();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Initialize the fragment view.
        rootView = inflater.inflate(R.layout.fragment_injury_report, null);

        // Set loading layout.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layLoading);

        return rootView;
    }

    /**
     * Adds no menu items, even though setHasOptionsMenu is enabled above.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * Load the list of injury reports for the selected league.
     */
    private void loadInjuryReports() {
        // Set load action to run in the background.
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                // On failure injuryReports keeps its previous value, which starts as an empty
                // list, so the update binds an empty adapter and shows the empty view. If the
                // ordering step throws, the field keeps the unordered service result.
                try {
                    // Retrieve injury reports.
                    injuryReports = leagueService.getInjuryReports(getActivity(), league,
                            Constants.CurrentNflWeek);

                    // Order injury reports by position.
                    injuryReports = Helper.orderInjuryReportsByPosition(injuryReports);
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
        thread.start();

        // Show loading panel and hide existing list.
        getListView().setVisibility(View.GONE);
        // The empty view is hidden too, so that neither it nor the list flashes while loading.
        getListView().getEmptyView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    // Serves as the injury report load callback.
    private Runnable updateViewRunnable = new Runnable() {
        // Runs on the UI thread and replaces the adapter with one over the current injuryReports
        // list.
        public void run() {
            // Bind data to the injury adapter.
            injuryAdapter = new InjuryReportAdapter(getActivity(),
                    R.layout.item_injury_report, injuryReports);
            setListAdapter(injuryAdapter);

            // Guards the view updates in case the list view is not available when the callback
            // runs.
            if (getListView() != null) {
                // Show empty view if no data.
                if (getListView().getAdapter().isEmpty())
                    getListView().getEmptyView().setVisibility(View.VISIBLE);

                // Show list and hide loading panel.
                getListView().setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds the specified injury reports to the views.
     */
    private class InjuryReportAdapter extends ArrayAdapter<InjuryReport> {

        private List<InjuryReport> injuryReports;

        public InjuryReportAdapter(Context context, int textViewResourceId,
                List<InjuryReport> injuryReports) {
            super(context, textViewResourceId, injuryReports);

            this.injuryReports = injuryReports;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // A view is inflated only when no recycled row is supplied.
                v = vi.inflate(R.layout.item_injury_report, null);
            }

            // Get the selected injury report item.
            InjuryReport injuryReport = injuryReports.get(position);

            // Get the views to populate.
            TextView txtPlayer = (TextView) v.findViewById(R.id.txtPlayer);
            TextView txtPlayerDetail = (TextView) v.findViewById(R.id.txtPlayerDetail);
            TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);

            // Set views typefaces.
            txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));
            txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));
            txtStatus.setTypeface(FontService.getInstance(getActivity()).getFont(
                    FontService.FontName.Rokkitt));

            // Bind values to the views.
            txtPlayer.setText(injuryReport.getPlayer().getName());
            txtPlayerDetail.setText(String.format("%s | %s", injuryReport.getPlayer().getPosition(),
                    Helper.convertShortNameToFullName(injuryReport.getPlayer().getTeam())));
            // Status is joined to the trimmed details. For example, status "Out" and details "
            // Knee " give "Out - Knee". Null details would throw here.
            txtStatus.setText(injuryReport.getStatus() + " - " + injuryReport.getDetails().trim());

            return v;
        }
    }
}
