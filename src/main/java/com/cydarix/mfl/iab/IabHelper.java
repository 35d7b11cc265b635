/*
 * Wraps a bound in-app billing service and turns its answers into IabResults. startSetup binds to
 * the store package and reports billing support through its listener. isOwned reads the purchase
 * list. launchPurchaseFlow stores a request code, product and listener, which handleActivityResult
 * uses once when the activity's result arrives. The service field is filled only by the connection
 * callback, so the other calls need a connected service; dispose unbinds. Store codes pass through
 * unchanged, and the negative IABHELPER codes mark failures on this side.
 */
package com.cydarix.mfl.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cydarix.mfl.utilities.Constants;

import java.util.ArrayList;

/**
 * Talks to the app store's billing service: connects to it, asks whether a product is owned and
 * starts its purchase. Store answers come back as IabResults.
 */
public class IabHelper {
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Negative, so they never clash with the store's own codes, which getResponseDesc lists from 0
     * upward.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public Context context;
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose; each call that
     * uses it does so inside a try, so a null service ends in that method's error path.
     */
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /**
     * These three hold one purchase from launchPurchaseFlow until handleActivityResult; a non-null
     * purchaseListener marks a purchase in progress.
     */
    public int purchaseRequestCode;
    public String purchaseSku;
    public OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // The application context is kept, so the binding is made and released on the application,
        // not on the calling activity.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener hears the outcome either from this callback, once the service connects, or
        // directly from startSetup when binding fails.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A response of 0 means supported; any other store code goes into the result
                    // unchanged, so isSuccess in the caller decides.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing is not supported."));
                } catch (Exception e) {
                    // Any exception, a binder RemoteException included, is reported as
                    // IABHELPER_REMOTE_EXCEPTION.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not reach the store."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent intent = new Intent(IInAppBillingService.ACTION_BIND);
        intent.setPackage(IInAppBillingService.STORE_PACKAGE);
        // When bindService returns false, no connection callback will come, so the listener is
        // told here; the connection is cleared so dispose does not try to unbind it.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE, "The store's billing service is not available."));
        }
    }

    /**
     * Whether the user owns the product, by the store's list of purchases.
     */
    public boolean isOwned(String sku) throws IabException {
        try {
            Bundle purchases = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            // A bundle without a response code reads as IABHELPER_BAD_RESPONSE and is treated as a
            // failure.
            int response = purchases.getInt(IInAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
            if (response != 0) {
                throw new IabException(response, "Could not read the purchases.");
            }
            ArrayList<String> skus = purchases.getStringArrayList(IInAppBillingService.ITEM_LIST);
            // A missing product list counts as not owned rather than as an error.
            return skus != null && skus.contains(sku);
        } catch (IabException e) {
            // Rethrown as is, so the store's code is not wrapped into the generic remote failure
            // below.
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Could not reach the store.", e);
        }
    }

    /**
     * Opens the store's purchase screen; its answer reaches handleActivityResult. A refusal goes
     * straight to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            // As in isOwned, a missing code counts as a bad response, and any non-zero code goes
            // to the listener without opening a screen.
            int response = buyIntent.getInt(IInAppBillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy the item."), sku);
                return;
            }
            // Stored only after the store accepts the request, so a refusal leaves
            // handleActivityResult unarmed for this request.
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseListener = listener;
            PendingIntent pendingIntent = buyIntent.getParcelable(IInAppBillingService.BUY_INTENT);
            // The same requestCode must reach handleActivityResult from the activity's
            // onActivityResult, or the answer is ignored.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure here, such as a null service or a missing pending intent, is reported as
            // IABHELPER_SEND_INTENT_FAILED.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the purchase."), sku);
        }
    }

    /**
     * Takes the store's answer to a purchase started here; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any purchase the listener is null, so a request whose code equals the default 0
        // is still refused; after one answer the listener is cleared, so a repeated result is
        // passed on.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // A missing intent is a bad response, while an intent without the code key counts as 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(IInAppBillingService.RESPONSE_CODE, 0);
        IabResult result;
        // Example: RESULT_OK with code 7 falls to the last branch as "Purchase failed." with 7;
        // RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever the code.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            result = new IabResult(0, "Purchase successful.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled.");
        } else {
            result = new IabResult(response, "Purchase failed.");
        }
        if (Constants.IabLoggingEnabled) {
            Log.d(Constants.AppName, result.toString());
        }
        // The listener is cleared before it is called, so a new purchase started from inside the
        // callback keeps its own listener.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        listener.onIabPurchaseFinished(result, purchaseSku);
        return true;
    }

    public void dispose() {
        // Unbinds only a connection whose bind succeeded; setting it to null makes a second
        // dispose do nothing.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    /**
     * Store codes 0 to 8 and the four local codes have names; any other code is shown as its
     * number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item Unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item Not Owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            default: return "Unknown response code " + code;
        }
    }
}
