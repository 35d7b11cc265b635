/*
 * Lets the user build a trade offer between their own franchise in the league and another
 * franchise, then passes it to a review screen. onCreate reads the League and Franchise extras and
 * finds the user's franchise by matching the league's franchise id. It then calls
 * loadTradeableAssets, which fetches a PendingTrade on a background thread. uiUpdateRunnable
 * builds an offering fragment for the user's franchise and a receiving fragment for the other
 * franchise, and a two-page pager shows them. Submitting copies each fragment's selections into
 * the shared pendingTrade before the review screen starts.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.PendingTrade;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.ui.fragments.OfferTradeFranchiseFragment;
import com.cydarix.mfl.utilities.Helper;

public class OfferTradeActivity extends BaseActivity {

    public LeagueService leagueService = new LeagueService();


    public Runnable loadRunnable;

    public LinearLayout loadingLayout;
    public ViewPager pager;

    /**
     * Filled by the background load and shared with both fragments through their argument bundles.
     * Submit writes the give-up and receive selections into it.
     */
    public PendingTrade pendingTrade;
    public League league;
    /**
     * The user's own franchise, found in onCreate. The franchise field below is the other side of
     * the trade.
     */
    public Franchise leagueFranchise;
    public Franchise franchise;

    /**
     * Title of the first pager page, taken from the matched franchise.
     */
    public String franchiseName;

    public SectionsPagerAdapter pagerAdapter;

    /**
     * Created only in uiUpdateRunnable, so both stay null until the load completes.
     */
    public OfferTradeFranchiseFragment offeringFragment;
    public OfferTradeFranchiseFragment receivingFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_trade);

        //init views
        loadingLayout = (LinearLayout) findViewById(R.id.layLoading);

        pager = (ViewPager) findViewById(R.id.pager);

        league = (League) getIntent().getSerializableExtra("League");
        franchise = (Franchise) getIntent().getSerializableExtra("Franchise");
        // The asset query and the page titles both need these extras, so the activity closes
        // before any loading starts if either is missing.
        if (league == null || franchise == null) {
            finish();
            return;
        }

        // Stops at the first franchise whose id equals the league's franchise id. If none matches,
        // leagueFranchise and franchiseName stay null.
        for (Franchise f : league.getFranchises()) {
            if (f.getId().equals(league.getFranchiseId())) {
                leagueFranchise = f;
                franchiseName = f.getName();
                break;
            }
        }

        //init action bar
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setTitle("Offer Trade");

        loadTradeableAssets();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_offer_trade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            // Copies both pages' selections into pendingTrade before handing it to the review
            // screen. Until loadTradeableAssets has finished and uiUpdateRunnable has set both
            // fragments, there is nothing to submit.
            case R.id.itSubmit:
                if (receivingFragment == null)
                    return true;

                // The first page belongs to the user's franchise, so its data is what they give
                // up; the second page's data is what they receive.
                pendingTrade.setWill_give_up(offeringFragment.getTradeData());
                pendingTrade.setWill_receive(receivingFragment.getTradeData());

                Intent intent = new Intent(this, OfferTradeReviewActivity.class);
                intent.putExtra("League", league);
                intent.putExtra("PendingTrade", pendingTrade);
                startActivity(intent);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The service call returns its result directly, so it runs on its own thread. The pager stays
     * hidden behind the loading layout until uiUpdateRunnable runs.
     */
    public final void loadTradeableAssets() {
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                pendingTrade = leagueService.getTradeableAssests(OfferTradeActivity.this, league, leagueFranchise, franchise);
                // Fragments and the pager must be built on the UI thread, so the result is passed
                // back through runOnUiThread.
                runOnUiThread(uiUpdateRunnable);
            }
        };
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        loadingLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    public Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            //init bundle
            Bundle bundle = new Bundle();
            bundle.putSerializable("League", league);
            bundle.putSerializable("PendingTrade", pendingTrade);
            bundle.putSerializable("Franchise", leagueFranchise);
            bundle.putString("OfferingReceiving", "Offering");
            offeringFragment = new OfferTradeFranchiseFragment();
            offeringFragment.setArguments(bundle);

            // setArguments keeps the Bundle it is given. Putting the receiving values into the
            // first bundle would therefore change the offering fragment's arguments too.
            bundle = new Bundle();
            bundle.putSerializable("League", league);
            bundle.putSerializable("PendingTrade", pendingTrade);
            bundle.putSerializable("Franchise", franchise);
            bundle.putString("OfferingReceiving", "Receiving");
            receivingFragment = new OfferTradeFranchiseFragment();
            receivingFragment.setArguments(bundle);

            //init pager
            pagerAdapter = new SectionsPagerAdapter(getFragmentManager());
            pager.setAdapter(pagerAdapter);

            loadingLayout.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Pages are taken from the two fragment fields rather than created in getItem, so page 0 is
     * the offering side and page 1 the receiving side.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null, and getCount keeps the pager from
            // asking for such positions.
            if (position == 0)
                return offeringFragment;
            else if (position == 1)
                return receivingFragment;
            else
                return null;
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both titles pass through Helper.toHtml. Page 0 uses the user's franchise name and
            // page 1 the other franchise's name.
            switch (position) {
                case 0:
                    return Helper.toHtml(franchiseName);
                case 1:
                    return Helper.toHtml(franchise.getName());
            }
            return null;
        }
    }
}
