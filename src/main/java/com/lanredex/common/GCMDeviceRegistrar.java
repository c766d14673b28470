/*
 * Keeps the GCM sender ID and a push-preference mask in the private "GcmPrefs" preferences file,
 * and reports push registration and preference changes over HTTP on background threads, using URLs
 * and a user agent taken from timing.getActivity(). registerPushTokenWithServer posts the token
 * with device details, maps the server's reply to a Status value, and broadcasts it in a
 * com.google.ctp.UPDATE_UI intent. Only a confirmed reply marks the token as reported through
 * GCMRegistrar. reportPushNotifyPrefInBackground saves the new mask locally only after the server
 * answers with "done".
 */
package com.lanredex.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class GCMDeviceRegistrar {
	/**
	 * The Status extra holds 1 on confirmed registration, 2 when the server answers HTTP 400, and
	 * 4 for any other failure.
	 */
	public static final String STATUS_EXTRA = "Status";
	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	private static final String GCM_PREF = "GcmPrefs";
	private static String SENDER_ID_PREF = "SenderID";

	static public void setGCMSenderID(Context context, String strSenderID) {
		// A null context or sender ID returns early and leaves any stored ID in place.
		if (context == null || strSenderID == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(GCM_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SENDER_ID_PREF, strSenderID);

		editor.commit();
	}

	static public String getGCMSenderID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(GCM_PREF,
				Context.MODE_PRIVATE);
		// Returns an empty string when no sender ID has been stored yet.
		String sGCMSenderID = prefs.getString(SENDER_ID_PREF, "");
		return sGCMSenderID;
	}

	// Reports the device's push registration token to the server
	// in a background thread and broadcasts the result status
	static public void registerPushTokenWithServer(Context context,
			String deviceRegistrationID) {
		final String regId = deviceRegistrationID;
		final Context fContext = context;

		new Thread(new Runnable() {
			public void run() {
				// The same intent is broadcast on success and on failure, so a UI receiver always
				// gets a Status.
				Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");
				try {
					timing t = timing.getActivity();
					String sRecordURL = t.getC2DMRegIDRecordURL();
					String deviceId = t.getCUniqueDeviceID();
					String lang = t.getLang();
					// Converts milliseconds to whole Unix seconds, e.g. 1700000000123 ms becomes
					// 1700000000.
					long time = new Date().getTime() / 1000L;
					String devType;
					if (isTablet(fContext)) {
						devType = "tablet";
					} else {
						devType = "phone";
					}

					// Send device token to the server using the provided URL
					String sPostBody = "dev_reg_id=" + regId + "&" + "uid="
							+ deviceId + "&" + "dev_type=" + devType + "&" + "lang=" + lang + "&time=" + time;

					URL url = new URL(sRecordURL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Enabling output makes HttpURLConnection send the written body as a POST.
					conn.setDoOutput(true);

					String strUserAgent = t.getCCustomUserAgent();
					
					conn.setRequestProperty("User-Agent", strUserAgent);
					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());
					wr.write(sPostBody);
					wr.flush();

					// Response: success=1
					BufferedReader rd = null;
					String line = null;
					boolean bSuccess = false;

					// Reading the response code completes the request after the body has been
					// flushed.
					int iResponseCode = conn.getResponseCode();

					// Success needs both HTTP 200 and a response line containing "success=1". For
					// example, a body "status=ok" then "success=1" succeeds on its second line,
					// while a 200 without the marker gives ERROR_STATUS.
					if (iResponseCode == HttpURLConnection.HTTP_OK) {
						rd = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						while ((line = rd.readLine()) != null) {
							if (line.contains("success=1")) {
								bSuccess = true;
								break;
							}
						}

						if (bSuccess) {
							updateUIIntent.putExtra(STATUS_EXTRA,
									REGISTERED_STATUS);
						} else {
							updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
						}
					} else if (iResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
						updateUIIntent
								.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS);
					} else {
						timing.myDebug("Registration error "
								+ String.valueOf(iResponseCode), true);
						updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					}

					// rd stays null for non-200 responses, so only an opened reader is closed.
					wr.close();
					if (rd != null)
						rd.close();

					// The token is marked as reported only on success.
					// CommonGCMIntentService.onRegistered re-sends it while isRegisteredOnServer
					// is false, so failures are retried there.
					if (bSuccess) {
						GCMRegistrar.setRegisteredOnServer(fContext, true);
					}
					fContext.sendBroadcast(updateUIIntent);
				} catch (Exception e) {
					timing.myDebug("Registration error " + e.getMessage(), true);
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					fContext.sendBroadcast(updateUIIntent);
				}

			}
		}).start();
	}

	// Only broadcasts a UI update; nothing is sent to the server
	static public void unregisterPushTokenWithServer(final Context context,
			String deviceRegistrationID) {

		new Thread(new Runnable() {
			public void run() {
				Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");
				// This broadcast carries no Status extra.
				context.sendBroadcast(updateUIIntent);
			}
		}).start();
	}

	static public void reportPushNotifyPrefInBackground(final Context context, final String sUDID,
			final int iNewPushPrefMask) {

		new Thread(new Runnable() {
			public void run() {
				try {
					timing t = timing.getActivity();
					String sPushNotifyURL = t
							.getCReportPushNotificationFlagURL();
					// Parameters go in the query string, e.g. uid "abc" and mask 5 give
					// "?uid=abc&opt=5".
					String sPushNotifyRequestURL = sPushNotifyURL + "?"
							+ "uid=" + sUDID + "&" + "opt=" + iNewPushPrefMask;

					URL url = new URL(sPushNotifyRequestURL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoOutput(true);

					String strUserAgent = t.getCCustomUserAgent();
					conn.setRequestProperty("User-Agent", strUserAgent);
					OutputStreamWriter wr = new OutputStreamWriter(
							conn.getOutputStream());
					// No body is written; only the empty stream is flushed.
					wr.flush();

					// Response contains "done" on success
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String line = null;
					boolean bSuccess = false;

					int iResponseCode = conn.getResponseCode();

					if (iResponseCode == HttpURLConnection.HTTP_OK) {
						while ((line = rd.readLine()) != null) {
							if (line.contains("done")) {
								bSuccess = true;
								break;
							}
						}

						// The local mask changes only after the server confirms, so
						// getPushPrefMask returns the last confirmed value.
						if (bSuccess) {
							// On success, update store with new value
							setPushPrefMask(context, iNewPushPrefMask);
						}
					}
					wr.close();
					rd.close();
					if (bSuccess) {
						GCMRegistrar.setRegisteredOnServer(context, true);
					}

				} catch (Exception e) {
					// Failures are only logged; there is no broadcast and the stored mask is left
					// unchanged.
					timing.myDebug("Registration error " + e.getMessage(), true);
				}
			}
		}).start();
	}

	static boolean isTablet(Context context) {
		int xlargeBit = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		Configuration config = context.getResources().getConfiguration();
		// Masks the screen-size bits against XLARGE (4). LARGE (3) gives 3 & 4 = 0, so "phone";
		// XLARGE gives 4, so "tablet".
		return (config.screenLayout & xlargeBit) == xlargeBit;
	}

	static public int getPushPrefMask(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(GCM_PREF,
				Context.MODE_PRIVATE);
		final String PushNotificationPrefStr = "PushNotificationPref";
		// Defaults to 0 when no mask has been saved.
		int pushPrefMask = prefs.getInt(PushNotificationPrefStr, 0);
		return pushPrefMask;
	}

	static public void setPushPrefMask(Context context, int iNewPushPrefMask) {
		SharedPreferences prefs = context.getSharedPreferences(GCM_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		final String PushNotificationPrefStr = "PushNotificationPref";
		// This key must match the one read in getPushPrefMask.
		editor.putInt(PushNotificationPrefStr, iNewPushPrefMask);
		editor.commit();
	}

}
