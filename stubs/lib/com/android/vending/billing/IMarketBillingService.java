// Replacement of the Market's in-app billing interface (version 2), written for this app. In-process
// only: there is no AIDL proxy, so the binder handed to bindService must be a Stub in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    /** Sends one billing request to the Market and returns its immediate answer. */
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /** Base of a billing service that lives in this process. */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when there is none. */
        public static IMarketBillingService asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface service = b.queryLocalInterface(DESCRIPTOR);
            return (service instanceof IMarketBillingService) ? (IMarketBillingService) service : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
