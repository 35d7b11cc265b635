package com.cydarix.mfl.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cydarix.mfl.utilities.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests only: a billing service that answers that the season is owned, handed to the app in place
 * of the stand-in when it binds to the store, so that a test runs behind the purchase check.
 */
public class OwnedBilling extends IInAppBillingService.StandIn {
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(IInAppBillingService.STORE_PACKAGE, "Billing"), new OwnedBilling());
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(ITEM_LIST, new ArrayList<>(List.of(Constants.SKU)));
        return bundle;
    }
}
