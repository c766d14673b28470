/*
 * Runs the client side of the Market's in-app billing version 2. makeRequest builds each request
 * and post sends it. post binds to the Market's service on first use and holds requests in
 * mPending until the connection comes. send passes each request to the service. Purchase and
 * restore requests that the Market accepts wait in mSent under the Market's request id until a
 * RESPONSE_CODE broadcast matches them. A notify broadcast starts a nonce-tagged
 * purchase-information request; its signed answer is verified, checked against mNonces and handed
 * order by order to BillingResponseHandler. setContext must run before any request or unbind.
 */
package com.lanredex.common.billing;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;
import com.lanredex.common.timing;
import com.lanredex.common.billing.BillingConsts.BillingResponseCode;

/**
 * Talks to the Market's in-app billing service (version 2): sends the requests, takes the Market's
 * answers and broadcasts, and hands them to BillingResponseHandler.
 */
public class BillingService {

    /** A purchase request, kept by its request id until the Market's response code comes. */
    public static class RequestPurchase {
        /**
         * Set when the Market accepts a purchase request, then kept in mSent so the later response
         * code can be reported with the product it concerns.
         */
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    /** A restore request, kept by its request id until the Market's response code comes. */
    public static class RestoreTransactions {
    }

    /**
     * One generator is shared by every instance; newNonce records each value it yields in mNonces.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Set by setContext. makeRequest, post and unbind all dereference it, so calling them before
     * setContext throws a NullPointerException.
     */
    private Context mContext;
    private IMarketBillingService mService;
    /**
     * bBound is true from a successful bindService until unbind. bNoMarket becomes true when the
     * connection yields no interface, and nothing clears it, so after that post neither binds nor
     * accepts requests.
     */
    private boolean bBound = false;
    private boolean bNoMarket = false;
    /**
     * post fills this while the service is bound but not yet connected; onServiceConnected drains
     * it in order.
     */
    private final LinkedList<Bundle> mPending = new LinkedList<Bundle>(); // waiting for the connection
    /**
     * Only RequestPurchase and RestoreTransactions objects go in, put there by send after a
     * RESULT_OK answer; the receiver removes each when its RESPONSE_CODE broadcast arrives.
     */
    private final HashMap<Long, Object> mSent = new HashMap<Long, Object>(); // by request id
    /**
     * newNonce adds to it and purchaseStateChanged removes from it, so each nonce admits one
     * signed answer and a second delivery of the same data is ignored.
     */
    private final HashSet<Long> mNonces = new HashSet<Long>(); // sent, not yet answered

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IMarketBillingService.Stub.asInterface(binder);
            // The pending requests are still sent when no interface results. send then answers
            // each check, purchase or restore with RESULT_SERVICE_UNAVAILABLE, so every one of
            // them gets a response.
            if (mService == null) {
                timing.myDebug("no Market billing service", true);
                bNoMarket = true;
            }
            while (!mPending.isEmpty()) {
                send(mPending.removeFirst());
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Only the interface is dropped; bBound stays true, so later posts wait in mPending
            // until the service connects again.
            mService = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            if (BillingConsts.ACTION_RESPONSE_CODE.equals(sAction)) {
                // A missing request id reads as -1. An id not in mSent gives null, and respond
                // passes null over, so a stray or repeated broadcast does nothing.
                Object request = mSent.remove(intent.getLongExtra(BillingConsts.EXTRA_REQUEST_ID, -1));
                // A missing code reads as RESULT_ERROR's ordinal, and valueOf maps any
                // out-of-range number to RESULT_ERROR too.
                int iCode = intent.getIntExtra(BillingConsts.EXTRA_RESPONSE_CODE, BillingResponseCode.RESULT_ERROR.ordinal());
                respond(request, BillingResponseCode.valueOf(iCode));
            } else if (BillingConsts.ACTION_NOTIFY.equals(sAction)) {
                // The notification carries only an id. A GET_PURCHASE_INFORMATION request with a
                // fresh nonce asks for the data, which comes back signed in a
                // PURCHASE_STATE_CHANGED broadcast that must carry that nonce.
                Bundle request = makeRequest(BillingConsts.GET_PURCHASE_INFORMATION);
                request.putLong(BillingConsts.NONCE, newNonce());
                request.putStringArray(BillingConsts.NOTIFY_IDS,
                        new String[] { intent.getStringExtra(BillingConsts.EXTRA_NOTIFICATION_ID) });
                post(request);
            } else if (BillingConsts.ACTION_PURCHASE_STATE_CHANGED.equals(sAction)) {
                purchaseStateChanged(intent.getStringExtra(BillingConsts.EXTRA_SIGNED_DATA),
                        intent.getStringExtra(BillingConsts.EXTRA_SIGNATURE));
            }
        }
    };

    /** Sets the context to bind from and starts taking the Market's broadcasts. */
    public void setContext(Context context) {
        mContext = context;
        // Registers for exactly the three actions that onReceive tells apart. unbind unregisters
        // it, and Android throws if a receiver is unregistered without having been registered.
        IntentFilter filter = new IntentFilter(BillingConsts.ACTION_RESPONSE_CODE);
        filter.addAction(BillingConsts.ACTION_NOTIFY);
        filter.addAction(BillingConsts.ACTION_PURCHASE_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

    /** Asks whether billing is supported; false when there is no Market. */
    public boolean checkBillingSupported() {
        return post(makeRequest(BillingConsts.CHECK_BILLING_SUPPORTED));
    }

    /** Asks the Market to sell the item; false when there is no Market. */
    public boolean requestPurchase(String sku, String payload) {
        Bundle request = makeRequest(BillingConsts.REQUEST_PURCHASE);
        request.putString(BillingConsts.ITEM_ID, sku);
        // A null payload is left out of the bundle instead of being stored as null.
        if (payload != null) {
            request.putString(BillingConsts.DEVELOPER_PAYLOAD, payload);
        }
        return post(request);
    }

    /** Asks the Market for every purchase of this app; false when there is no Market. */
    public boolean restoreTransactions() {
        Bundle request = makeRequest(BillingConsts.RESTORE_TRANSACTIONS);
        // The nonce lets purchaseStateChanged accept the signed answer to this restore.
        request.putLong(BillingConsts.NONCE, newNonce());
        return post(request);
    }

    /** Stops taking broadcasts and lets go of the Market's service. */
    public void unbind() {
        // Unregisters without a check, so setContext must have run. unbindService is called only
        // when bindService succeeded.
        mContext.unregisterReceiver(mReceiver);
        if (bBound) {
            mContext.unbindService(mConnection);
        }
        // With bBound false and mService null, the next post binds again. mPending, mSent and
        // bNoMarket keep their values.
        bBound = false;
        mService = null;
    }

    private Bundle makeRequest(String sMethod) {
        Bundle request = new Bundle();
        request.putString(BillingConsts.BILLING_REQUEST, sMethod);
        // Every request names API version 2 and this app's package.
        request.putInt(BillingConsts.API_VERSION, 2);
        request.putString(BillingConsts.PACKAGE_NAME, mContext.getPackageName());
        return request;
    }

    private long newNonce() {
        long lNonce = sRandom.nextLong();
        mNonces.add(lNonce);
        return lNonce;
    }

    /** Sends the request now, or once the Market's service is connected; false when there is no Market. */
    private boolean post(Bundle request) {
        // Each post retries the bind until one succeeds, unless a connection has already shown
        // there is no Market.
        if (!bBound && !bNoMarket) {
            Intent intent = new Intent(BillingConsts.MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(BillingConsts.MARKET_PACKAGE);
            bBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (!bBound) {
                timing.myDebug("could not bind to the Market billing service", true);
            }
        }
        // If there is no binding, or the Market is known to be missing, the request is refused and
        // nothing is sent.
        if (!bBound || bNoMarket) {
            return false;
        }
        // Between a successful bind and onServiceConnected the interface is null, so the request
        // waits in mPending.
        if (mService != null) {
            send(request);
        } else {
            mPending.add(request);
        }
        return true;
    }

    /** Sends one request and hands the Market's answer on; no service answers SERVICE_UNAVAILABLE. */
    private void send(Bundle request) {
        String sMethod = request.getString(BillingConsts.BILLING_REQUEST);
        Bundle answer = null;
        // Starts as SERVICE_UNAVAILABLE and keeps that value when there is no interface or the
        // remote call throws. A null answer, or one without RESPONSE_CODE, gives RESULT_ERROR.
        int iCode = BillingResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal();
        try {
            if (mService != null) {
                answer = mService.sendBillingRequest(request);
                iCode = (answer == null) ? BillingResponseCode.RESULT_ERROR.ordinal()
                        : answer.getInt(BillingConsts.RESPONSE_CODE, BillingResponseCode.RESULT_ERROR.ordinal());
            }
        } catch (RemoteException e) {
            timing.myDebug(sMethod + " failed: " + e, true);
        }
        BillingResponseCode eCode = BillingResponseCode.valueOf(iCode);
        timing.myDebug(sMethod + ": " + eCode, false);

        Object kept;
        if (BillingConsts.CHECK_BILLING_SUPPORTED.equals(sMethod)) {
            // The billing-supported check is answered at once and is kept nowhere.
            BillingResponseHandler.checkBillingSupportedResponse(eCode);
            return;
        } else if (BillingConsts.REQUEST_PURCHASE.equals(sMethod)) {
            kept = new RequestPurchase(request.getString(BillingConsts.ITEM_ID));
        } else if (BillingConsts.RESTORE_TRANSACTIONS.equals(sMethod)) {
            kept = new RestoreTransactions();
        } else {
            // Purchase-information, confirmation and any other requests end here; only purchase
            // and restore requests are tracked.
            return;
        }
        if (eCode != BillingResponseCode.RESULT_OK) {
            // A refused or failed request reaches the handler through the same respond call that a
            // later broadcast would use.
            respond(kept, eCode);
            return;
        }
        // eCode can be RESULT_OK only when the answer was non-null, so answer is set here. A
        // missing REQUEST_ID files the request under -1, the same key a broadcast without an id
        // looks up.
        mSent.put(answer.getLong(BillingConsts.REQUEST_ID, -1), kept);
        PendingIntent pendingIntent = answer.getParcelable(BillingConsts.PURCHASE_INTENT);
        // An answer without PURCHASE_INTENT, such as a restore's, skips this. The buy page goes
        // through the handler with an empty fill-in intent.
        if (pendingIntent != null) {
            BillingResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
        }
    }

    /** Hands a response code to the handler for the request it answers. */
    private void respond(Object request, BillingResponseCode eCode) {
        // Any other object, including null from an unmatched request id, is dropped.
        if (request instanceof RequestPurchase) {
            BillingResponseHandler.responseCodeReceived(mContext, (RequestPurchase) request, eCode);
        } else if (request instanceof RestoreTransactions) {
            BillingResponseHandler.responseCodeReceived(mContext, (RestoreTransactions) request, eCode);
        }
    }

    /** Checks the Market's signed purchase data, hands each order on and confirms their notifications. */
    private void purchaseStateChanged(String sSignedData, String sSignature) {
        try {
            // Verifies with SHA1withRSA over the UTF-8 bytes of the data as received, before any
            // JSON parsing. The key is the activity's public key, decoded from Base64 X.509 form.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            byte[] key = Base64.decode(timing.getActivity().getCPublicKey(), Base64.DEFAULT);
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            verifier.update(sSignedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(sSignature, Base64.DEFAULT))) {
                timing.myDebug("purchase data signature does not verify: ignored", true);
                return;
            }
            JSONObject data = new JSONObject(sSignedData);
            // optLong gives 0 when the nonce is absent. A matching nonce is removed here, so the
            // same signed data delivered again is ignored.
            if (!mNonces.remove(data.optLong("nonce"))) {
                timing.myDebug("purchase data with an unknown nonce: ignored", true);
                return;
            }
            JSONArray orders = data.optJSONArray("orders");
            ArrayList<String> notifyIds = new ArrayList<String>();
            // A missing orders array loops zero times and confirms nothing.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // The notification id is collected before its order is handed on. An order without
                // purchaseState or productId throws and ends the loop. Orders handed on before it
                // stay handed on, but no confirmation is sent for the batch.
                if (order.has("notificationId")) {
                    notifyIds.add(order.getString("notificationId"));
                }
                // Unknown state numbers arrive as CANCELED through PurchaseState.valueOf. A
                // missing developerPayload is passed as null, a missing orderId as an empty string
                // and a missing purchaseTime as 0.
                BillingResponseHandler.purchaseResponse(mContext,
                        BillingConsts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId"), order.optLong("purchaseTime"),
                        sSignedData, sSignature, order.optString("developerPayload", null));
            }
            if (!notifyIds.isEmpty()) {
                // One CONFIRM_NOTIFICATIONS request covers every notification id in the batch. It
                // goes through post, so like any other request it may be held in mPending or
                // refused.
                Bundle request = makeRequest(BillingConsts.CONFIRM_NOTIFICATIONS);
                request.putStringArray(BillingConsts.NOTIFY_IDS, notifyIds.toArray(new String[notifyIds.size()]));
                post(request);
            }
        } catch (Exception e) {
            timing.myDebug("bad purchase data ignored: " + e, true);
        }
    }
}
