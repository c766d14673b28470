package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Stand-in for the push client library: keeps the registration id and the on-server flag in
 * preferences and sends the REGISTER request to the Google services package.
 */
public final class GCMRegistrar {
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFS = "GCMRegistrar";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";
	private static final String ON_SERVER_EXPIRY = "onServerExpiry";
	private static final String LIFESPAN = "onServerLifespan";
	private static final long DEFAULT_LIFESPAN = 7L * 24 * 60 * 60 * 1000;

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setRegisterOnServerLifespan(Context context, long lifespan) {
		prefs(context).edit().putLong(LIFESPAN, lifespan).commit();
	}

	// "" when the device has no registration id
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(REG_ID, regId).commit();
	}

	// true while the flag is set and its lifespan has not passed
	public static boolean isRegisteredOnServer(Context context) {
		SharedPreferences p = prefs(context);
		return p.getBoolean(ON_SERVER, false)
				&& System.currentTimeMillis() <= p.getLong(ON_SERVER_EXPIRY, 0);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences p = prefs(context);
		long expiry = System.currentTimeMillis() + p.getLong(LIFESPAN, DEFAULT_LIFESPAN);
		p.edit().putBoolean(ON_SERVER, flag).putLong(ON_SERVER_EXPIRY, expiry).commit();
	}

	// push needs the Google services package
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	// the manifest must declare GCMBroadcastReceiver for the app's package
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		ActivityInfo[] receivers = null;
		try {
			receivers = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS).receivers;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (receivers != null) {
			for (ActivityInfo receiver : receivers) {
				if (GCMBroadcastReceiver.class.getName().equals(receiver.name))
					return;
			}
		}
		throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName()
				+ " in the manifest of " + packageName);
	}

	// asks the push service for a registration id; the answer comes as a REGISTRATION intent
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
