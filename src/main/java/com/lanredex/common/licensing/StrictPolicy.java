/*
 * Grants access only while the latest recorded server response code is 256.
 */
package com.lanredex.common.licensing;

import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

public class StrictPolicy implements Policy
{
	// 291 = retry (no answer yet), 256 = licensed
	private int mLastResponse = 291;
	
	public void processServerResponse(int response, ResponseData rawData) 
	{
		// Each call overwrites the previous code, so a later non-256 response revokes access.
		mLastResponse = response;
	}
	
	public boolean allowAccess() 
	{
		return (mLastResponse == 256);
	}
}
