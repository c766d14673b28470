/*
 * Passes the same V8 sender ID constant to the common GCM intent service.
 */
package com.lanredex.v8timingapp2013.basic;

import com.lanredex.common.CommonGCMIntentService;

public class GCMIntentService extends CommonGCMIntentService 
{
	public GCMIntentService()
	{
		super("YOUR_V8_GCM_SENDER_ID");
	}
}
