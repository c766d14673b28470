/*
 * Purchased ids live in Engine.purchases, and getCAvailableProdIDs hands back Engine's own array.
 */
package com.lanredex.host;

import com.lanredex.common.ProductStoreViewController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native methods of ProductStoreViewController (see Engine). */
@Implements(ProductStoreViewController.class)
public class ShadowProductStoreViewController {

	@Implementation protected String[] getCPurchasedProdIDs() { return Engine.purchases.toArray(new String[0]); }
	@Implementation protected void clearAllCPurchasedProducts() { Engine.purchases.clear(); }
	@Implementation protected String[] getCAvailableProdIDs() { return Engine.availableProdIDs; }
	@Implementation protected static void initCPaymentModel() { Engine.paymentModelReady = true; }
}
