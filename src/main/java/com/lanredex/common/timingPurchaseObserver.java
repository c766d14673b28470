/*
 * Turns billing callbacks into app state and user feedback. A support check stores a flag on the
 * product store and, for known failure codes, shows a translated dialog. A state change updates
 * the owned items and passes purchases and refunds to native code, then refreshes the owned items.
 * Request results are only logged. A restore result either flags the restore as done or shows a
 * toast.
 */
package com.lanredex.common;

import android.os.Handler;
import android.widget.Toast;

import com.lanredex.common.billing.BillingConsts;
import com.lanredex.common.billing.BillingService;
import com.lanredex.common.billing.PurchaseObserver;

public class timingPurchaseObserver extends PurchaseObserver {

	public timingPurchaseObserver(Handler handler) {
		super(timing.getActivity(), handler);
	}

    @Override
    public void onBillingSupported(BillingConsts.BillingResponseCode eResult) {

    	// set flag for if billing is supported
    	boolean bSupported = (eResult == BillingConsts.BillingResponseCode.RESULT_OK);
    	timing.mProductStoreVC.setBillingSupported(bSupported);

    	// output result
    	String pretext = "supported: ";
    	timing.myDebug( pretext + bSupported
    	, false );

    	// error handling
        timing activity = timing.getActivity();
    	// Only failures reach the switch; RESULT_OK shows no dialog.
    	if (bSupported == false) {

        	String sTitle = "";
            String sMsg = "";
        	boolean bThrowDialog = true;
            switch ( eResult ) {
            	// A user cancel keeps bThrowDialog true, so the dialog is still shown, with an
            	// empty title and message.
            	case RESULT_USER_CANCELED:
            		break;
            	case RESULT_SERVICE_UNAVAILABLE:
	        			sTitle = activity.getCTranslation("Network not reachable");
	        			sMsg = activity.getCTranslation("Unable to establish a connection with the Android Market.");
            		break;
            	case RESULT_BILLING_UNAVAILABLE:
	        			sTitle = activity.getCTranslation("In-app billing is not available");
	        			sMsg = activity.getCTranslation("Please check your country and user account are eligible for in-app purchases.");
            		break;
            	case RESULT_ITEM_UNAVAILABLE:
	        			sTitle = activity.getCTranslation("Item unavailable");
	        			sMsg = activity.getCTranslation("Please check you are running the latest version of the App or contact %s for support.");
            			// The translated text is searched for "%s" after translation, so the
            			// placeholder must survive in every translation.
            			sMsg = sMsg.replace("%s", activity.getCSupportEmail());
            		break;
            	case RESULT_DEVELOPER_ERROR: // fall-through
            	case RESULT_ERROR:
	        			sTitle = activity.getCTranslation("In-app billing not supported");
	        			sMsg = activity.getCTranslation("Please check you are running the latest version of the App or contact %s for support.");
            			sMsg = sMsg.replace("%s", activity.getCSupportEmail());
            		break;
            	// Codes not listed above show no dialog at all.
            	default:
            		bThrowDialog = false;
            		break;
            }

            if (bThrowDialog) {
                dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_BILLING_NOT_SUPPORTED, sTitle, sMsg, "", "");
            }
        }


    }

    @Override
    public void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String orderId,
            String productId, int quantity, long purchaseTime, String signedData, String signature, String developerPayload) {

    	timing.myDebug("onPurchaseStateChange() productId: " + productId + " " + purchaseState, false);

        switch (purchaseState) {
            case PURCHASED:

                timing.mProductStoreVC.addOwnedItem(productId);

                // restructure signature related fields
                String sReceiptData = "signed_data=" + signedData + "\t" + "signature=" + signature;

                // The order id is passed as the transaction id.
                processPurchasedCPaymentTransaction(orderId, productId, sReceiptData, purchaseTime);
                break;

            // A cancel is handled like a refund: the item is removed and the native refund path
            // runs.
            case CANCELED: // fall-through
            case REFUNDED:

                timing.mProductStoreVC.removeOwnedItem(productId);

                processRefundedCPaymentTransaction(productId);

                break;

            default:
                break;

        }

        // This runs after every state, including unlisted ones, so the owned-item list is
        // refreshed even when nothing changed.
        timing.mProductStoreVC.setOwnedItems();
    }

	/**
	 * These are implemented in native code through JNI and must be loaded before the first
	 * purchase or refund arrives.
	 */
	public static native void processPurchasedCPaymentTransaction( String transactionid, String productname, String receipt, long purchaseTime );
	public static native void processRefundedCPaymentTransaction( String productname );

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConsts.BillingResponseCode result) {
        // This callback only logs; ownership changes come through onPurchaseStateChange instead.
        timing.myDebug(request.mProductId + ": " + result, false);
        if (result == BillingConsts.BillingResponseCode.RESULT_OK) {

        	timing.myDebug("purchase was successfully sent to server", false);

        } else if (result == BillingConsts.BillingResponseCode.RESULT_USER_CANCELED) {

        	timing.myDebug("user canceled purchase", false);

        } else {

        	timing.myDebug("purchase failed", false);

        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConsts.BillingResponseCode result) {

    	final timing activity = timing.getActivity();

        if (result == BillingConsts.BillingResponseCode.RESULT_OK) {

            timing.myDebug("completed RestoreTransactions request", false);

    		ProductStoreViewController.flagPurchasesSuccessfullyRestored();

        } else {
        	// The result name is joined to the text before translation, so the lookup key differs
        	// for each error code.
        	String sMsg = activity.getCTranslation("Failed to restore transactions, error: " + result.name());
            Toast.makeText(activity, sMsg, Toast.LENGTH_LONG).show();
        	// The second argument to myDebug is true only here, for the restore failure.
        	timing.myDebug("RestoreTransactions error: " + result, true);
        }
    }

}
