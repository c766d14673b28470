package com.lanredex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class CommonGCMIntentService extends GCMBaseIntentService {

	private static final int NOTIFICATION_ID = 0;
	public static final String PUSH_URL = "push_url";
	
	public CommonGCMIntentService(String strSenderID) {
		super(strSenderID);
		// setGCMSenderID uses the activity as its Context, so when getActivity() gives null the
		// sender ID is not stored.
		timing activity = timing.getActivity();
		GCMDeviceRegistrar.setGCMSenderID(activity, strSenderID);
	}

	// Called when your server sends a message to GCM, and GCM delivers it to
	// the device. If the message has a payload, its contents are available
	// as extras in the intent.
	@Override
	protected void onMessage(Context context, Intent intent) {
		timing.myDebug("Received notification...", false);
		displayToastMessage(context, "Received notification...");

		timing activity = timing.getActivity();
		// While the app's activity is started, the push is only logged; no system notification is
		// posted for it.
		if (activity != null && activity.bActivityStarted) {
			timing.myDebug("Ignoring notification, App has focus", false);
			return;
		}
		
		// Handle the notification on android
		Bundle extras = intent.getExtras();
		generateNotification(context, extras);
	}

	// Called when the device tries to register or unregister, but GCM
	// returned an error. Typically, there is nothing to be done other than
	// evaluating the error (returned by errorId) and trying to fix the
	// problem.
	@Override
	public void onError(Context context, String errorId) {
		timing.myDebug("Received error: " + errorId, true);
		displayToastMessage(context, "GCM error: " + errorId);
	}

	// Called when the device has been registered for GCM push messages
	@Override
	protected void onRegistered(Context context, String registrationId) {
		timing.myDebug("Device registered: regId = " + registrationId, false);
		displayToastMessage(context, "Registered for GCM");
		
		timing.setCDevicePushToken(registrationId);
		
		String strCurRegID = GCMRegistrar.getRegistrationId(context);
		boolean bReportedRegID = GCMRegistrar.isRegisteredOnServer(this);
		
		// Re-report when the token changed or was never confirmed. Clearing the flag first means
		// it becomes true again only after the server answers success=1.
		if (!strCurRegID.equals(registrationId) || !bReportedRegID)
		{
			// Ensure that we're registered with the server
			GCMRegistrar.setRegisteredOnServer(context, false);
			
			GCMDeviceRegistrar.registerPushTokenWithServer(context, registrationId);
		}
	}

	// Called when the device has been unregistered from GCM push messages
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		timing.myDebug("Device unregistered", false);
		displayToastMessage(context, "Unregistered for GCM");
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		timing.myDebug("Received deleted messages notification", true);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		timing.myDebug("Received recoverable error: " + errorId, false);
		displayToastMessage(context, "GCM error: " + errorId);
		// The base class result decides whether the GCM library retries.
		return super.onRecoverableError(context, errorId);
	}


	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, Bundle extras) {
		if (extras == null) { 
			timing.myDebug("Failed to construct notification on device, invalid extras!?", true);
			return;
		}
		// Both extras must be Strings or absent; another type throws ClassCastException here,
		// outside the try. A missing message posts nothing.
		String message = (String) extras.get("message");
		String url = (String) extras.get("url");
		if (message == null)
			return;

		// Resources are looked up by name, since the package name is only known at runtime
		int id = context.getResources().getIdentifier("app_name", "string",
				context.getPackageName());
		String title = "Timing App";
		// getIdentifier returns 0 when no app_name string exists, so the fixed title is kept.
		if (id != 0)
			title = context.getString(id);
		int icon = context.getResources().getIdentifier("push_icon",
				"drawable", context.getPackageName());

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
				
		Notification notification = new Notification(icon, message, when);

		try {
			// Use the launch intent from the package manager rather than a hard-coded class name
			PackageManager packageManager = context.getPackageManager();
			String sPackageName = context.getPackageName();
			// A null launch intent fails on first use below and ends in the catch, which only
			// logs.
			Intent notificationIntent = packageManager
					.getLaunchIntentForPackage(sPackageName);
			
			// An empty url is treated like a missing one and no PUSH_URL extra is added.
			if (url != null && url.length()!=0)
			{
				notificationIntent.putExtra(PUSH_URL, url);				
			}
			
			// An existing task instance is reused rather than stacked under a new one.
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With request code 0 and FLAG_UPDATE_CURRENT, every push shares one PendingIntent
			// whose extras are overwritten, so a tap carries the latest url.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message,
					pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed ID 0 makes each push replace the previous notification instead of adding
			// another.
			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception ex) {
			timing.myDebug("Failed to display push, couldn't find class", true);
		}
	}

	private void displayToastMessage(final Context context, final String sMsg) {
		// Toasts are debug-only and posted to the activity's handler because this service runs
		// them off the UI thread; without the activity there is no toast.
		timing activity = timing.getActivity();
		if (timing.myDebugOn && activity != null) {
			activity.mHandler.post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(context, sMsg,
							Toast.LENGTH_LONG);
					toast.show();
				}
			});

		}
	}
}
