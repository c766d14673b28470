package com.lanredex.common.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;
import com.google.android.vending.licensing.ValidationException;

/**
 * Keeps the last licensed or unlicensed answer, obfuscated, in preferences. A retry does not
 * replace it and allows access only while it is licensed; a stored value that fails to
 * unobfuscate counts as no answer.
 */
public class ServerManagedPolicy implements Policy
{
	private static final String PREFS_FILE = "com.lanredex.common.licensing.ServerManagedPolicy";
	private static final String PREF_LAST_RESPONSE = "lastResponse";
	
	private SharedPreferences mPrefs;
	private Obfuscator mObfuscator;
	private int mLastResponse = RETRY;
	
	public ServerManagedPolicy(Context context, Obfuscator obfuscator)
	{
		mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		mObfuscator = obfuscator;
		String sStored = mPrefs.getString(PREF_LAST_RESPONSE, null);
		if (sStored != null)
		{
			try
			{
				mLastResponse = Integer.parseInt(mObfuscator.unobfuscate(sStored, PREF_LAST_RESPONSE));
			}
			catch (ValidationException | NumberFormatException e)
			{
				mLastResponse = RETRY;
			}
		}
	}
	
	public void processServerResponse(int response, ResponseData rawData) 
	{
		if (response == RETRY)
			return;
		mLastResponse = response;
		mPrefs.edit().putString(PREF_LAST_RESPONSE, mObfuscator.obfuscate(Integer.toString(response), PREF_LAST_RESPONSE)).commit();
	}
	
	public boolean allowAccess() 
	{
		return (mLastResponse == LICENSED);
	}
}
