// Own small replacement of the Amazon in-app purchasing client: binds to the Appstore's billing
// service, sends it requests by Messenger and turns its replies into observer callbacks.
package com.amazon.inapp.purchasing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
	// request and reply kinds (Message.what)
	static final int GET_USER_ID = 1, PURCHASE = 2, ITEM_DATA = 3;

	private static BasePurchasingObserver sObserver;
	private static Messenger sService, sReplyTo;
	// requests made before the Appstore connects
	private static final List<Message> sQueue = new ArrayList<Message>();

	private static final ServiceConnection sConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// a null binder means there is no Appstore: the observer is never set up
			if (binder == null)
				return;
			sService = new Messenger(binder);
			while (!sQueue.isEmpty())
				send(sQueue.remove(0));
			sObserver.onSdkAvailable(false);
		}

		public void onServiceDisconnected(ComponentName name) {
			sService = null;
		}
	};

	private PurchasingManager() {
	}

	// binds to the Appstore from the observer's context; replies go to the observer on the main thread
	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
		sService = null;
		sQueue.clear();
		sReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String sId = b.getString("requestId"), sStatus = b.getString("status"), sUser = b.getString("userId");
				if (msg.what == GET_USER_ID)
					sObserver.onGetUserIdResponse(new GetUserIdResponse(sStatus, sUser));
				else if (msg.what == PURCHASE)
					sObserver.onPurchaseResponse(new PurchaseResponse(sId, sStatus, sUser));
				else if (msg.what == ITEM_DATA)
					sObserver.onItemDataResponse(new ItemDataResponse(sId, sStatus, sUser, b.getStringArrayList("skus")));
			}
		});
		Intent intent = new Intent("com.amazon.inapp.purchasing.Appstore").setPackage("com.amazon.venezia");
		observer.mContext.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
	}

	public static String initiateGetUserIdRequest() {
		return request(GET_USER_ID, new Bundle());
	}

	public static String initiatePurchaseRequest(String sku) {
		Bundle b = new Bundle();
		b.putString("sku", sku);
		return request(PURCHASE, b);
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		Bundle b = new Bundle();
		b.putStringArrayList("skus", new ArrayList<String>(skus));
		return request(ITEM_DATA, b);
	}

	// gives the request a fresh id and sends it, or queues it until the Appstore connects
	private static String request(int what, Bundle b) {
		String sId = UUID.randomUUID().toString();
		b.putString("requestId", sId);
		Message msg = Message.obtain(null, what);
		msg.setData(b);
		msg.replyTo = sReplyTo;
		if (sService == null)
			sQueue.add(msg);
		else
			send(msg);
		return sId;
	}

	private static void send(Message msg) {
		try {
			sService.send(msg);
		} catch (RemoteException e) {
			// the Appstore went away: keep the request for the next connection
			sService = null;
			sQueue.add(msg);
		}
	}
}
