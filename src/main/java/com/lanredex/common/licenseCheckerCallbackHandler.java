/*
 * Receives results from the Google Play licensing library and turns them into the activity's
 * piracy flag and Flurry error reports, ignoring every callback once the activity is gone or
 * finishing.
 */
package com.lanredex.common;

import com.flurry.android.FlurryAgent;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

public class licenseCheckerCallbackHandler implements LicenseCheckerCallback {

	private static final String Flurry_LicenseError = "LicenseError";
	
	
	@Override
    public void allow(int policyReason) {
		timing t = timing.getActivity();
        if (t != null && !t.isFinishing()) {
        	
        	timing.myDebug("License checking complete: VALID", false );
        	
        	t.setPiracyFlag( 0 );
        }
    }

    @Override
    public void dontAllow(int policyReason) {
    	timing t = timing.getActivity();
        if (t != null && !t.isFinishing()) {
        	
        	timing.myDebug("License checking complete: INVALID", true );
        	 // RETRY means the licence server could not give an answer, so the flag is left
        	 // unchanged and only an error is reported; any other reason sets the flag unless the
        	 // build is a local debug one.
        	 switch( policyReason ) 
        	 {
	        	case Policy.RETRY:
	        		if( !timing.myDebugOn )
	        		{
	        			FlurryAgent.onError( Flurry_LicenseError, "Invalid App license: " + policyReason +". Service unavailable?", "" );
	        		}
	        	break;
	        	default:
	        		if( !t.isLocalDebug() ) {
		        		t.setPiracyFlag( 1 );
	        		}
	        		if( !timing.myDebugOn )
	        		{
	           	 		FlurryAgent.onError( Flurry_LicenseError, "Invalid App license detected, policy reason: "+policyReason, "" );
	        		}
	        	break;
        	 }
        }
    }

    @Override
    public void applicationError(int errorCode) {
    	timing t = timing.getActivity();
        if (t != null && !t.isFinishing()) {
        	// Every code is reported to Flurry when debugging is off, but ERROR_NOT_MARKET_MANAGED
        	// is not logged locally.
        	if( !timing.myDebugOn )
        		FlurryAgent.onError( Flurry_LicenseError, "License checking application error: "+errorCode+". This needs fixing!", "" );
        	
        	switch( errorCode ) {
        		case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
        			//Not logged locally
        		break;
        		default:
        			timing.myDebug("License checking application error: "+errorCode+". This needs fixing!", true );
        	}
        }
    }
}
