/*
 * Relays billing results to the one PurchaseObserver held in a static field, and drops each result
 * while no observer is registered. register and unregister are synchronized on the class, so they
 * share one lock with the purchase thread. purchaseResponse hands its result to a new thread,
 * which reads the observer under that same lock. The other forwarders read the field without
 * taking the lock.
 */
package com.lanredex.common.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanredex.common.timing;

public class BillingResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver purchaseObserver) {
        sPurchaseObserver = purchaseObserver;
    }

    /**
     * The argument is not checked: whichever observer is currently registered is cleared.
     */
    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
    	sPurchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(BillingConsts.BillingResponseCode eResult) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(eResult);
        }
    }

    /**
     * The observer decides how the pending buy page is launched; this method only forwards it.
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {

    	if (sPurchaseObserver == null) { // Update the UI if possible
    		timing.myDebug("UI is not running", false);
    		return;
    	}
        sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);

    }

    /**
     * Returns at once: the observer is called on a separate thread, so its callback must not
     * assume it runs on the UI thread. The context parameter is not used.
     */
    public static void purchaseResponse(final Context context, final BillingConsts.PurchaseState purchaseState, final String productId, final String orderId, final long purchaseTime, final String signedData, final String signature, final String developerPayload) {

    	new Thread(new Runnable() {
            public void run() {

               // This is the same class lock used by register and unregister, so the observer
               // cannot be swapped out between the null check and the call.
               synchronized (BillingResponseHandler.class) {
                  if (sPurchaseObserver != null) {
                      // The quantity is always passed as 1, whatever the purchase was.
                      sPurchaseObserver.postPurchaseStateChange(purchaseState, orderId, productId, 1, purchaseTime, signedData, signature, developerPayload);
                  }
               }

            }
         }).start();

    }

	/**
	 * This overload and the one below are chosen by the request's type: purchase requests and
	 * restore requests go to different observer callbacks.
	 */
	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, BillingConsts.BillingResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request, BillingConsts.BillingResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

}
