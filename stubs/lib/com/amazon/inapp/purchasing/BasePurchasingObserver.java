// Own small replacement of the Amazon in-app purchasing client: the observer that receives the
// Appstore's answers on the main thread.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	// the context PurchasingManager binds to the Appstore from
	final Context mContext;

	public BasePurchasingObserver(Context context) {
		mContext = context;
	}

	// the Appstore is connected
	public abstract void onSdkAvailable(boolean sandbox);

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);

	public abstract void onItemDataResponse(ItemDataResponse response);
}
