/*
 * Lists every franchise in the passed League except the user's own. When one is tapped, it starts
 * OfferTradeActivity with the League and that Franchise as extras. onActivityCreated reads the
 * League from the "League" argument and builds the filtered list that the adapter and the click
 * handler share.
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
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.ui.activities.OfferTradeActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class OfferTradeFragment extends ListFragment {

    public View rootView;
    public League league;

    /**
     * Each row shows one franchise name, passed through Helper.toHtml, in the Rokkitt font; it
     * inflates item_select_franchise when no recycled row is given.
     */
    public class FranchiseAdapter extends ArrayAdapter<Franchise>{
        public List<Franchise> franchises;

        public FranchiseAdapter(Context context, int layoutResourceId, List<Franchise> franchises){
            super(context, layoutResourceId, franchises);
            this.franchises = franchises;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if(row == null){
                LayoutInflater inflater = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(R.layout.item_select_franchise, null);
            }

            Franchise franchise = franchises.get(position);

            TextView txtFranchise = (TextView)row.findViewById(R.id.txtFranchise);

            txtFranchise.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
            txtFranchise.setText(Helper.toHtml(franchise.getName()));

            return row;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        league = (League)getArguments().getSerializable("League");

        final List<Franchise> franchises = new ArrayList<Franchise>();

        // Make sure the user isn't able to offer a trade to his own team.
        for (Franchise item : league.getFranchises()) {
            // Only entries whose id equals league.getFranchiseId() are left out; if none matches,
            // every franchise is listed.
            if(!item.getId().equals(league.getFranchiseId()))
                franchises.add(item);
        }

        FranchiseAdapter adapter = new FranchiseAdapter(getActivity(), R.layout.item_adp, franchises);
        setListAdapter(adapter);

        if(getActivity() != null && getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle("Select Franchise");

        this.registerForContextMenu(getListView());

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same filtered list the adapter displays, so
                // position and franchise stay in step even though the user's own team was removed.
                Franchise franchise = franchises.get(position);
                Intent intent = new Intent(getActivity(), OfferTradeActivity.class);

                intent.putExtra("League", league);
                intent.putExtra("Franchise", franchise);

                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_trade, null);

        return rootView;
    }
}
