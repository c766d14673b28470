/*
 * Passes the same F1 sender ID constant to the common GCM intent service.
 */
package com.lanredex.f1timingapp2013.basic;

import com.lanredex.common.CommonGCMIntentService;

public class GCMIntentService extends CommonGCMIntentService 
{
	public GCMIntentService()
	{
		super("YOUR_F1_GCM_SENDER_ID");
	}
}
