// Replacement of the licensing client's LicenseChecker: binds to the Market's licensing service, asks
// about this package with a random nonce, checks a licensed answer's signature (SHA1withRSA, the app's
// public key) and nonce/package, passes the answer through the Policy and tells the callback on the main thread.
package com.google.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class LicenseChecker
{
	private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
	private static final String MARKET_PACKAGE = "com.android.vending";

	// Response codes of the licensing service
	private static final int SERVER_LICENSED = 0;
	private static final int SERVER_NOT_LICENSED = 1;
	private static final int SERVER_LICENSED_OLD_KEY = 2;
	private static final int SERVER_NOT_MARKET_MANAGED = 3;
	private static final int SERVER_FAILURE = 4;
	private static final int SERVER_OVER_QUOTA = 5;
	private static final int SERVER_CONTACTING_ERROR = 0x101;

	private final Context mContext;
	private final Policy mPolicy;
	private final PublicKey mPublicKey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection mConnection;

	public LicenseChecker(Context context, Policy policy, String base64PublicKey)
	{
		mContext = context;
		mPolicy = policy;
		PublicKey key = null;
		try
		{
			key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
		}
		catch (Exception e)
		{
			// left null: checkAccess reports ERROR_INVALID_PUBLIC_KEY
		}
		mPublicKey = key;
	}

	// May be called from any thread; the callback is told on the main thread.
	public synchronized void checkAccess(final LicenseCheckerCallback callback)
	{
		if (mPublicKey == null)
		{
			mHandler.post(() -> callback.applicationError(LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY));
			return;
		}
		unbind();
		final long nonce = new SecureRandom().nextLong();
		final String sPackage = mContext.getPackageName();
		final ILicenseResultListener listener = (iCode, sSignedData, sSignature) ->
				mHandler.post(() -> {
					unbind();
					handleServerResponse(iCode, sSignedData, sSignature, nonce, sPackage, callback);
				});
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				ILicensingService service = ILicensingService.Stub.asInterface(binder);
				try
				{
					if (service != null)
					{
						service.checkLicense(nonce, sPackage, listener);
						return;
					}
				}
				catch (Exception e)
				{
					// the service failed: as no service
				}
				unbind();
				answer(Policy.RETRY, null, callback);
			}

			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		boolean bBound;
		try
		{
			bBound = mContext.bindService(new Intent(SERVICE_ACTION).setPackage(MARKET_PACKAGE),
					mConnection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			bBound = false;
		}
		if (!bBound)
		{
			mConnection = null;
			mHandler.post(() -> answer(Policy.RETRY, null, callback));
		}
	}

	public synchronized void onDestroy()
	{
		unbind();
	}

	private synchronized void unbind()
	{
		if (mConnection != null)
		{
			try
			{
				mContext.unbindService(mConnection);
			}
			catch (IllegalArgumentException e)
			{
				// not bound any more
			}
			mConnection = null;
		}
	}

	// Maps the service's code to a Policy answer or an application error (main thread).
	private void handleServerResponse(int iCode, String sSignedData, String sSignature, long nonce,
			String sPackage, LicenseCheckerCallback callback)
	{
		switch (iCode)
		{
		case SERVER_LICENSED:
		case SERVER_LICENSED_OLD_KEY:
			ResponseData data = verify(iCode, sSignedData, sSignature, nonce, sPackage);
			answer((data != null) ? Policy.LICENSED : Policy.NOT_LICENSED, data, callback);
			break;
		case SERVER_NOT_LICENSED:
			answer(Policy.NOT_LICENSED, null, callback);
			break;
		case SERVER_NOT_MARKET_MANAGED:
			callback.applicationError(LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED);
			break;
		case SERVER_CONTACTING_ERROR:
		case SERVER_FAILURE:
		case SERVER_OVER_QUOTA:
			answer(Policy.RETRY, null, callback);
			break;
		default:
			callback.applicationError(LicenseCheckerCallback.ERROR_UNKNOWN_RESPONSE);
		}
	}

	// The parsed response when its signature verifies and it answers this request, else null.
	private ResponseData verify(int iCode, String sSignedData, String sSignature, long nonce, String sPackage)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(mPublicKey);
			sig.update(sSignedData.getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.decode(sSignature, Base64.DEFAULT)))
				return null;
			ResponseData data = ResponseData.parse(sSignedData);
			return (data.responseCode == iCode && data.nonce == nonce && sPackage.equals(data.packageName))
					? data : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private void answer(int iResponse, ResponseData data, LicenseCheckerCallback callback)
	{
		mPolicy.processServerResponse(iResponse, data);
		if (mPolicy.allowAccess())
			callback.allow(iResponse);
		else
			callback.dontAllow(iResponse);
	}
}
