// Stand-in for the app store's in-app billing service, which can't be had here. The app binds to
// the store with the intent ACTION_BIND and talks to it through this interface; whatever binder the
// platform hands back that is not a billing service of this process is answered by StandIn, which
// reports nothing owned and refuses every purchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    String STORE_PACKAGE = "com.android.vending";
    String RESPONSE_CODE = "RESPONSE_CODE";
    String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    String BUY_INTENT = "BUY_INTENT";
    int RESULT_OK = 0;
    int RESULT_BILLING_UNAVAILABLE = 3;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE and ITEM_LIST, the skus the user owns. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** RESPONSE_CODE and, when it is RESULT_OK, BUY_INTENT: a PendingIntent for the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : new StandIn();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class StandIn extends Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESPONSE_CODE, RESULT_OK);
            bundle.putStringArrayList(ITEM_LIST, new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}
