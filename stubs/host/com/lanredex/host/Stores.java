package com.lanredex.host;

import static com.lanredex.common.billing.BillingConsts.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowApplication;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-ins for the device's stores: the Market app's in-app billing service (version 2) and its
 * licensing service, and the Amazon Appstore behind the in-app SDK. Both stores answer unpaid: only
 * a test's order() changes an order, which the Market signs with its own key (a test gives the
 * engine sMarketKey as its public key). The licensing service always refuses.
 */
public class Stores {
	static final KeyPair keys;
	/** The Market's public key, Base64 X.509. */
	public static final String sMarketKey;
	/** The store's orders on this device: sku → purchase state (0 purchased, 1 canceled, 2 refunded). */
	static final Map<String, Integer> orders = new LinkedHashMap<String, Integer>();
	/** The Market's answer to CHECK_BILLING_SUPPORTED (a response code; 0 on a new device). */
	public static int iBillingSupport;
	static Application sDevice;
	static long lRequestId;

	static {
		try {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			sMarketKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the stores in place for a start; a new device (a test's application) starts with no orders. */
	static void install(boolean bLicensing) {
		Application app = Harness.app();
		if (app != sDevice) {
			sDevice = app;
			orders.clear();
			iBillingSupport = 0;
		}
		ShadowApplication s = shadowOf(app);
		s.setComponentNameAndServiceForBindServiceForIntent(new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE),
				new ComponentName(MARKET_PACKAGE, "MarketBillingService"), new IMarketBillingService.Stub() {
					public Bundle sendBillingRequest(Bundle b) {
						return market(b);
					}
				});
		if (bLicensing) {
			s.setComponentNameAndServiceForBindServiceForIntent(new Intent(ILicensingService.class.getName()).setPackage(MARKET_PACKAGE),
					new ComponentName(MARKET_PACKAGE, "LicensingService"), new ILicensingService.Stub() {
						public void checkLicense(long nonce, String sPackage, ILicenseResultListener listener) {
							listener.verifyLicense(1, null, null); // not licensed, unsigned
						}
					});
		}
		s.setComponentNameAndServiceForBindServiceForIntent(new Intent("com.amazon.inapp.purchasing.Appstore").setPackage("com.amazon.venezia"),
				new ComponentName("com.amazon.venezia", "Appstore"), new Messenger(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						appstore(msg);
					}
				}).getBinder());
	}

	/** A test's call: the store sets the order of a sku (a payment, cancel or refund); the Market tells the app. */
	public static void order(String sSku, int iState) {
		orders.put(sSku, iState);
		sDevice.sendBroadcast(new Intent(ACTION_NOTIFY).putExtra(EXTRA_NOTIFICATION_ID, sSku));
	}

	static boolean paid(String sSku) {
		return Integer.valueOf(0).equals(orders.get(sSku));
	}

	/** The Market's billing service: answers a request, then broadcasts what follows from it. */
	static Bundle market(Bundle b) {
		String sRequest = b.getString(BILLING_REQUEST), sSku = b.getString(ITEM_ID);
		Bundle answer = new Bundle();
		if (CHECK_BILLING_SUPPORTED.equals(sRequest)) {
			answer.putInt(RESPONSE_CODE, iBillingSupport);
			return answer;
		}
		long lId = ++lRequestId;
		int iCode = 0;
		if (REQUEST_PURCHASE.equals(sRequest)) {
			answer.putParcelable(PURCHASE_INTENT, PendingIntent.getActivity(sDevice, 0,
					new Intent("com.android.vending.billing.BUY").setPackage(MARKET_PACKAGE), PendingIntent.FLAG_IMMUTABLE));
			iCode = paid(sSku) ? 0 : 1; // the buyer leaves the buy page unpaid: user canceled
		} else if (RESTORE_TRANSACTIONS.equals(sRequest)) {
			purchaseState(b.getLong(NONCE), orders.keySet());
		} else if (GET_PURCHASE_INFORMATION.equals(sRequest)) {
			purchaseState(b.getLong(NONCE), Arrays.asList(b.getStringArray(NOTIFY_IDS)));
		}
		answer.putInt(RESPONSE_CODE, 0);
		answer.putLong(REQUEST_ID, lId);
		sDevice.sendBroadcast(new Intent(ACTION_RESPONSE_CODE).putExtra(EXTRA_REQUEST_ID, lId).putExtra(EXTRA_RESPONSE_CODE, iCode));
		return answer;
	}

	/** Broadcasts the orders of the skus, signed, with the app's nonce. */
	static void purchaseState(long lNonce, Iterable<String> skus) {
		try {
			JSONArray list = new JSONArray();
			for (String sSku : skus) {
				if (orders.containsKey(sSku)) {
					list.put(new JSONObject().put("notificationId", sSku).put("orderId", "order." + sSku).put("productId", sSku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", orders.get(sSku)));
				}
			}
			String sData = new JSONObject().put("nonce", lNonce).put("orders", list).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(sData.getBytes("UTF-8"));
			sDevice.sendBroadcast(new Intent(ACTION_PURCHASE_STATE_CHANGED).putExtra(EXTRA_SIGNED_DATA, sData)
					.putExtra(EXTRA_SIGNATURE, Base64.getEncoder().encodeToString(signer.sign())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Amazon Appstore: replies with the request's kind; a purchase or owned sku only when paid. */
	static void appstore(Message msg) {
		Bundle in = msg.getData(), out = new Bundle();
		out.putString("requestId", in.getString("requestId"));
		out.putString("userId", "amazon.user");
		out.putString("status", msg.what != 2 || paid(in.getString("sku")) ? "SUCCESSFUL" : "FAILED");
		if (msg.what == 3) {
			ArrayList<String> owned = new ArrayList<String>();
			for (String sSku : in.getStringArrayList("skus")) {
				if (paid(sSku)) {
					owned.add(sSku);
				}
			}
			out.putStringArrayList("skus", owned);
		}
		Message reply = Message.obtain(null, msg.what);
		reply.setData(out);
		try {
			msg.replyTo.send(reply);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
