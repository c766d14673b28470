package com.lanredex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanredex.common.glRootViewController;
import com.lanredex.common.timing;
import com.lanredex.f1timingapp2013.f1timing;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;

/**
 * Host harness: plays Android's part where Robolectric only records. It gives the data folder real
 * storage figures, starts the launcher and then the activity it starts (or hands a running one its
 * new intent), runs the main looper (and with it the renderer stand-in's GL frames) while the app's
 * own threads work, and turns the app's System.exit into a recorded close.
 */
public class Harness {
	public static ActivityController<timing> controller;
	/** Free space of the data folder for the next start, in bytes. */
	public static long lFreeBytes;
	/** Set when the app asked the process to exit. */
	public static volatile boolean bExitCalled;
	/** The next start is on an Amazon device (Build.BRAND "amazon"). */
	public static boolean bAmazonDevice;
	/** The next start is on a device with the Market's licensing service. */
	public static boolean bLicensingService;

	static {
		// the app's System.exit must not end the test JVM
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) {
				if (calledByApp()) {
					bExitCalled = true;
					throw new SecurityException("exit(" + status + ") by the app");
				}
			}
		});
	}

	static boolean calledByApp() {
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().startsWith("com.lanredex.common.")) {
				return true;
			}
		}
		return false;
	}

	/** A fresh install: engine, app statics, preferences and files as on a new device. */
	public static void reset() {
		Engine.reset();
		controller = null;
		bExitCalled = false;
		lFreeBytes = 4L * 1024 * 1024 * 1024;
		bAmazonDevice = false;
		bLicensingService = true;
		resetStatics();
	}

	/** The app's statics outlive a test in one JVM, as they would not outlive a process. */
	static void resetStatics() {
		glRootViewController.glRootController = null;
		glRootViewController.glView = null;
		ReflectionHelpers.setStaticField(glRootViewController.class, "eNewViewType", timing.eViewType.eUIVIEW_UNSET);
		ReflectionHelpers.setStaticField(glRootViewController.class, "eLastViewType", timing.eViewType.eUIVIEW_UNSET);
		ReflectionHelpers.setStaticField(timing.class, "eCopyState", Collections.synchronizedSet(
				EnumSet.noneOf((Class) ReflectionHelpers.loadClass(timing.class.getClassLoader(), "com.lanredex.common.timing$eCopyFileState"))));
		ReflectionHelpers.setStaticField(timing.class, "timingActivity", null);
		timing.mProductStoreVC = null;
		timing.myDebugOn = false;
	}

	/** Starts the app from its launcher, as Android would, and runs until the screen settles. */
	public static timing start() {
		return start(new Intent());
	}

	public static timing start(Intent extras) {
		File dataDir = Environment.getDataDirectory();
		int iBlocks = (int) Math.min(Integer.MAX_VALUE, lFreeBytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(dataDir, Math.max(iBlocks, 1), iBlocks, iBlocks);
		ShadowBuild.setBrand(bAmazonDevice ? "amazon" : "robolectric");
		installStandIns();

		launch(extras);
		run(3000);
		return timing.getActivity();
	}

	/** The stand-ins of the device and the outside world, in place for every start. */
	static void installStandIns() {
		CalendarProvider.install();
		Servers.install();
		Stores.install(bLicensingService);
	}

	/** First start through the licence agreement up to the root view. */
	public static timing startAgreed() {
		timing t = start();
		click(com.lanredex.f1timingapp2013.R.id.AgreeButton);
		until(() -> t.isViewOnScreen(timing.eViewType.eUIVIEW_ROOT), 10000);
		run(500);
		return t;
	}

	/** The app is closed (its process ends) and started again from the launcher. */
	public static timing restart() {
		controller.pause().stop().destroy();
		controller = null;
		resetStatics();
		Engine.views.clear();
		Engine.booted = false;
		return start();
	}

	/** The launcher's start; a running timing that the flags bring to the top gets the new intent. */
	public static void launch(Intent extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), f1timing.class.getName());
		intent.putExtras(extras);
		intent.addFlags(extras.getFlags());
		Activity launcher = Robolectric.buildActivity(f1timing.class, intent).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (controller != null && !controller.get().isFinishing()
				&& (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			controller.newIntent(next);
			return;
		}
		controller = Robolectric.buildActivity(timing.class, next);
		controller.setup();
		controller.windowFocusChanged(true);
	}

	/** Advances the main looper ms milliseconds in small steps, giving the app's threads real time. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			step();
		}
	}

	/** Runs until cond holds, for at most ms milliseconds of looper time. */
	public static boolean until(BooleanSupplier cond, long ms) {
		for (long t = 0; t < ms; t += 50) {
			if (cond.getAsBoolean()) {
				return true;
			}
			step();
		}
		return cond.getAsBoolean();
	}

	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		runStartedServices();
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the services the app started, as Android would. */
	static void runStartedServices() {
		Servers.runStartedServices();
	}

	/** Taps a view of the activity. */
	public static void click(int iID) {
		View v = timing.getActivity().findViewById(iID);
		v.performClick();
		run(100);
	}

	/** Draws the activity's window into a PNG file. */
	public static void saveScreen(File file) throws Exception {
		View root = timing.getActivity().getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The visible views of a tree, one a line, with their resource names. */
	public static String describe(View v, String sIndent) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String sName = v.getClass().getSimpleName();
		if (v.getId() > 0) {
			try {
				sName += " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				// no name for a framework id
			}
		}
		if (v instanceof android.widget.TextView) {
			String s = ((android.widget.TextView) v).getText().toString();
			sName += " \"" + (s.length() > 40 ? s.substring(0, 40) + "..." : s) + "\"";
		}
		StringBuilder sb = new StringBuilder(sIndent + sName + "\n");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(describe(g.getChildAt(i), sIndent + "  "));
			}
		}
		return sb.toString();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
