/*
 * Constructs the common GCM intent service with the F1 sender ID constant.
 */
package com.lanredex.f1timingapp2013;

import com.lanredex.common.CommonGCMIntentService;

public class GCMIntentService extends CommonGCMIntentService 
{
	public GCMIntentService()
	{
		super("YOUR_F1_GCM_SENDER_ID");
	}
}
