// Stand-in for the in-app billing helper IabHelper (no billing service here): setup works, nothing is
// owned, and every purchase answers unpaid.
package com.obvara.btt.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] DESCRIPCIONS = {
            "OK",
            "User Canceled",
            "Unknown",
            "Billing Unavailable",
            "Item unavailable",
            "Developer Error",
            "Error",
            "Item Already Owned",
            "Item not owned"
    };

    Context mContext;
    String mSignatureBase64;
    boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports OK to the listener at once and binds no billing service, unlike the real
        // IabHelper, whose setup finishes asynchronously.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Never starts a purchase: always answers BILLING_UNAVAILABLE with a null Purchase.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"), null);
    }

    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
        mContext = null;
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < DESCRIPCIONS.length) {
            return DESCRIPCIONS[code];
        }
        return "Unknown";
    }
}
