/*
 * Purchases add, and refunds remove, the product in Engine.purchases.
 */
package com.lanredex.host;

import com.lanredex.common.timingPurchaseObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the engine's payment transactions (see Engine). */
@Implements(timingPurchaseObserver.class)
public class ShadowTimingPurchaseObserver {

	@Implementation protected static void processPurchasedCPaymentTransaction(String sTransID, String sProduct, String sReceipt, long lTime) {
		Engine.purchases.add(sProduct);
	}
	@Implementation protected static void processRefundedCPaymentTransaction(String sProduct) {
		Engine.purchases.remove(sProduct);
	}
}
