/*
 * Receives the Amazon Appstore SDK's callbacks. When the SDK is available the store page is marked
 * as able to bill. Purchase answers are matched to their sku through the request ids saved by
 * storeRequestId. Successful purchases and restores mark the sku owned and pass it to
 * timingPurchaseObserver with a receipt built from the store's ids.
 */
package com.lanredex.common.billing.amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.lanredex.common.ProductStoreViewController;
import com.lanredex.common.timing;
import com.lanredex.common.timingPurchaseObserver;

import java.util.HashMap;
import java.util.Map;

// Takes the Amazon Appstore's answers: sets up the store page, matches purchases to their sku by
// request id and hands paid or restored products to the engine.
public class AmazonTimingPurchaseObserver extends BasePurchasingObserver
{
	/**
	 * Set once the SDK reports itself available; nothing here clears it.
	 */
	private boolean bSetup = false;
	/**
	 * Set by the caller when a purchase starts and cleared by every purchase response, matched or
	 * not.
	 */
	private boolean bPurchaseInProgress = false;
	private String mUserId = null;
	/**
	 * Maps request id to sku. Each entry is removed when its response arrives, so a second
	 * response for the same id finds no sku and adds nothing.
	 */
	private Map<String, String> mRequestSkus = new HashMap<String, String>();
	
	public AmazonTimingPurchaseObserver(timing t)
	{
		super(t);
	}
	
	public boolean isSetup()
	{
		return bSetup;
	}
	
	public boolean isPurchaseInProgress()
	{
		return bPurchaseInProgress;
	}
	
	public void setPurchaseInProgress(boolean bInProgress)
	{
		bPurchaseInProgress = bInProgress;
	}
	
	public void storeRequestId(String sRequestId, String sSku)
	{
		mRequestSkus.put(sRequestId, sSku);
	}
	
	@Override
	public void onSdkAvailable(boolean bSandbox)
	{
		timing.myDebug("Amazon store available, sandbox: " + bSandbox, false);
		
		bSetup = true;
		timing.mProductStoreVC.setBillingSupported(true);
	}
	
	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		// On failure the earlier id, null at first, is kept and logged.
		if (isSuccessful(response.getStatus()))
			mUserId = response.getUserId();
		
		timing.myDebug("Amazon user id: " + mUserId + " (" + response.getStatus() + ")", false);
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		String sRequestId = response.getRequestId();
		String sSku = mRequestSkus.remove(sRequestId);
		bPurchaseInProgress = false;
		
		timing.myDebug("Amazon purchase " + sSku + ": " + response.getStatus(), false);
		
		if (sSku != null && isSuccessful(response.getStatus()))
			addPurchasedItem(sRequestId, sSku, response.getUserId());
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse response)
	{
		timing.myDebug("Amazon restore: " + response.getStatus() + " owned: " + response.getSkus(), !isSuccessful(response.getStatus()));
		
		// Every owned sku is added under the restore's single request id, and the restored flag is
		// set even when the list is empty. A failed restore changes nothing and is logged as an
		// error.
		if (isSuccessful(response.getStatus()))
		{
			for (String sSku : response.getSkus())
				addPurchasedItem(response.getRequestId(), sSku, response.getUserId());
			
			ProductStoreViewController.flagPurchasesSuccessfullyRestored();
		}
	}
	
	private static boolean isSuccessful(String sStatus)
	{
		return "SUCCESSFUL".equals(sStatus);
	}
	
	// the product is owned and passed to the engine, with the store's ids as receipt
	private void addPurchasedItem(String sRequestId, String sSku, String sUserId)
	{
		timing.mProductStoreVC.addOwnedItem(sSku);
		timing.mProductStoreVC.setOwnedItems();
		
		// For example, user U1 and request R7 give "userId=U1", a tab, then "requestId=R7". The
		// time passed is the device's clock now, not the store's purchase time.
		String sReceiptData = "userId=" + sUserId + "\t" + "requestId=" + sRequestId;
		timingPurchaseObserver.processPurchasedCPaymentTransaction(sRequestId, sSku, sReceiptData, System.currentTimeMillis());
	}
}
