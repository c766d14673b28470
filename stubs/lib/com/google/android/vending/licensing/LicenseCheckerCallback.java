// Replacement of the licensing client's callback: told the result of a licence check on the main thread.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	int ERROR_NOT_MARKET_MANAGED = 3;
	int ERROR_INVALID_PUBLIC_KEY = 5;
	int ERROR_UNKNOWN_RESPONSE = 7;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
