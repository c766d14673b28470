// Replacement of the Market licensing service's binder interface (in-process, no AIDL):
// checkLicense asks about a package and answers through the listener.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	// A service's binder: it registers itself, so asInterface finds it in the same process.
	abstract class Stub extends Binder implements ILicensingService
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder binder)
		{
			IInterface service = (binder == null) ? null : binder.queryLocalInterface(DESCRIPTOR);
			return (service instanceof ILicensingService) ? (ILicensingService) service : null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
