/*
 * Constructs the common GCM intent service with the V8 sender ID constant.
 */
package com.lanredex.v8timingapp2013;

import com.lanredex.common.CommonGCMIntentService;

public class GCMIntentService extends CommonGCMIntentService 
{
	public GCMIntentService()
	{
		super("YOUR_V8_GCM_SENDER_ID");
	}
}
