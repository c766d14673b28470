/*
 * Gives the UI side of billing one object. A subclass implements the four abstract callbacks. The
 * package-private helpers open the Market's buy page from the held activity and move
 * purchase-state changes onto the given handler's thread.
 */
package com.lanredex.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.lanredex.common.timing;

/** Takes the Market's billing answers on the UI side; the subclass says what they mean. */
public abstract class PurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Subclasses decide what each billing answer means; postPurchaseStateChange is the route to
     * onPurchaseStateChange in this class.
     */
    public abstract void onBillingSupported(BillingConsts.BillingResponseCode eResult);

    public abstract void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String orderId,
            String productId, int quantity, long purchaseTime, String signedData, String signature, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConsts.BillingResponseCode result);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConsts.BillingResponseCode result);

    /** Opens the Market's buy page. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Sends the fill-in intent with no flag masks or extra flags. A refused send is
            // logged, not thrown, so the caller is not told.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            timing.myDebug("could not open the buy page: " + e, true);
        }
    }

    /** Runs onPurchaseStateChange on the handler's thread. */
    void postPurchaseStateChange(final BillingConsts.PurchaseState purchaseState, final String orderId,
            final String productId, final int quantity, final long purchaseTime, final String signedData,
            final String signature, final String developerPayload) {
        // Posting instead of calling directly runs the callback on the handler's thread whatever
        // thread made the call; the parameters are final so the runnable can capture them.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, orderId, productId, quantity, purchaseTime, signedData, signature, developerPayload);
            }
        });
    }
}
