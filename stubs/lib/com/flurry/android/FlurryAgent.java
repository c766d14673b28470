package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service: keeps what it is told, for a test to read.
 */
public final class FlurryAgent {
	// the key of each session started
	public static final List<String> sessionsStarted = new ArrayList<String>();
	public static int sessionsEnded;
	public static final List<String> events = new ArrayList<String>();
	// each error as {id, message, errorClass}
	public static final List<String[]> errors = new ArrayList<String[]>();
	public static int pageViews;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String key) {
		sessionsStarted.add(key);
	}

	public static synchronized void onEndSession(Context context) {
		sessionsEnded++;
	}

	public static synchronized void onError(String id, String message, String errorClass) {
		errors.add(new String[] { id, message, errorClass });
	}

	public static synchronized void logEvent(String event) {
		events.add(event);
	}

	public static synchronized void onPageView() {
		pageViews++;
	}
}
