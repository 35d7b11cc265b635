/*
 * Shows the players and draft picks on one side of a PendingTrade, each with a checkbox, and
 * records the ids of checked items. onActivityCreated reads the trade and the "OfferingReceiving"
 * argument, then populateTrade fills the content layout found in onCreateView, so onCreateView
 * must have run first. The checkbox listeners add and remove ids in selectedIds, and getTradeData
 * joins those ids with commas.
 */
package com.cydarix.mfl.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.DraftPick;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.models.Player;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;
import java.util.List;

public class OfferTradeFranchiseFragment extends Fragment {

    public View rootView;
    public LinearLayout contentLayout;
    public PendingTrade pendingTrade;
    public String offeringOrReceiving;
    /**
     * Ids of checked items, in the order they were checked; because this is a list, one remove
     * drops only one occurrence of an id.
     */
    public List<String> selectedIds = new ArrayList<String>();

    /**
     * Rebuilds from scratch. Clearing both the views and the selections first stops a second call
     * from duplicating rows or keeping ids whose checkboxes no longer exist.
     */
    public final void populateTrade(){
        try{
            // Remove all child views from the content layout, and the selection made on them
            contentLayout.removeAllViews();
            selectedIds.clear();

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            List<Player> players;
            List<DraftPick> picks;

            // Only the exact text "Offering" selects the offering lists; any other value,
            // including a different letter case, shows the receiving side.
            if(offeringOrReceiving.equals("Offering")){
                players = pendingTrade.getOfferingPlayers();
                picks = pendingTrade.getOfferingPicks();
            }else{
                players = pendingTrade.getReceivingPlayers();
                picks = pendingTrade.getReceivingPicks();
            }

            // Show Players section
            View row = inflater.inflate(R.layout.item_division_header, null);
            TextView txtPosition = (TextView)row.findViewById(R.id.txtPosition);

            txtPosition.setText("Players");
            txtPosition.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

            contentLayout.addView(row);

            for(final Player player : players){
                row = inflater.inflate(R.layout.item_offer_trade, null);

                TextView txtPlayer = (TextView)row.findViewById(R.id.txtPlayer);
                TextView txtPlayerDetail = (TextView)row.findViewById(R.id.txtPlayerDetail);
                CheckBox cbTrade = (CheckBox)row.findViewById(R.id.cbTrade);

                // Checking the box adds the player's id and unchecking removes it, so selectedIds
                // follows the checkbox state of each row.
                cbTrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (selectedIds != null && player != null) {
                            if (isChecked) {
                                selectedIds.add(player.getId());
                            } else {
                                selectedIds.remove(player.getId());
                            }
                        }
                    }
                });

                txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                if(player != null){
                    txtPlayer.setText(player.getName());
                    txtPlayerDetail.setText(String.format("%s | %s", player.getPosition(), Helper.convertShortNameToFullName(player.getTeam())));
                }

                contentLayout.addView(row);
            }

            // Show Draft Picks section
            row = inflater.inflate(R.layout.item_division_header, null);
            txtPosition = (TextView)row.findViewById(R.id.txtPosition);

            txtPosition.setText("Draft Picks");
            txtPosition.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

            contentLayout.addView(row);

            for(final DraftPick pick : picks){
                row = inflater.inflate(R.layout.item_offer_trade, null);

                TextView txtPlayer = (TextView)row.findViewById(R.id.txtPlayer);
                TextView txtPlayerDetail = (TextView)row.findViewById(R.id.txtPlayerDetail);
                CheckBox cbTrade = (CheckBox)row.findViewById(R.id.cbTrade);

                // Pick ids go into the same selectedIds list as player ids, so getTradeData
                // returns both kinds mixed, in check order.
                cbTrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            selectedIds.add(pick.getId());
                        }else{
                            selectedIds.remove(pick.getId());
                        }
                    }
                });

                txtPlayer.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));
                txtPlayerDetail.setTypeface(FontService.getInstance(getActivity()).getFont(FontService.FontName.Rokkitt));

                // With no pick number, only the round is shown. Otherwise the round and pick are
                // joined with a dot, so round 2, pick 5 reads "2.5" after the year.
                if(Helper.isNullOrEmpty(pick.getPick())){
                    txtPlayer.setText(String.format("Year %s, Round %s", pick.getYear(), pick.getRound()));
                }else{
                    txtPlayer.setText(String.format("Year %s, %s.%s", pick.getYear(), pick.getRound(), pick.getPick()));
                }

                // The franchise named here comes from the pick itself through getFranchise, not
                // from the side of the trade being shown.
                txtPlayerDetail.setText(String.format("From %s", pick.getFranchise().getName()));

                contentLayout.addView(row);
            }
        }catch(Exception ex){
        }
    }

    /**
     * Joins the selected ids with commas in the order they were checked; for example, checking
     * player 101 and then pick 7 gives "101,7". populateTrade clears the list, so this string only
     * reflects selections made since the last rebuild.
     */
    public String getTradeData(){
        return TextUtils.join(",", selectedIds);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pendingTrade = (PendingTrade)getArguments().getSerializable("PendingTrade");
        offeringOrReceiving = getArguments().getString("OfferingReceiving");

        populateTrade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_trade_franchise, null);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.layContent);

        return rootView;
    }
}
