// Replacement of the Market licensing service's answer interface (in-process, no AIDL):
// the service calls verifyLicense with its response code and the signed response.
package com.android.vending.licensing;

public interface ILicenseResultListener
{
	void verifyLicense(int responseCode, String signedData, String signature);
}
