/*
 * Drives the launcher through its first-start paths: the licence agreement and its Don't Agree
 * exit, the refusal when free storage is too small, and the Agree path that copies the bundle and
 * boots the engine. Each test starts from Harness.reset with the licensing service off, so no
 * state carries over between tests. The last test restarts the app to check that files written by
 * the first start make a second start skip both the agreement and the copy.
 */
package com.lanredex.f1timingapp2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanredex.common.timing;
import com.lanredex.common.timing.eViewType;
import com.lanredex.host.Engine;
import com.lanredex.host.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start, licence agreement and first-start setup, through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Harness.reset();
		Harness.bLicensingService = false;
	}

	private static String text(timing t, int iID) {
		return ((TextView) t.findViewById(iID)).getText().toString();
	}

	@Test
	public void firstStartShowsTheAgreementAndDontAgreeCloses() throws Exception {
		// a crash still reaches the system's handler
		List<Throwable> crashes = new ArrayList<Throwable>();
		// The handler is swapped in only to catch the thread's exception, and is set back to null
		// after the join so later tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler((th, e) -> crashes.add(e));
		timing t = Harness.start();
		Thread crash = new Thread(() -> { throw new IllegalStateException("crash"); });
		crash.start();
		// Joining makes sure the handler has run before the list is read.
		crash.join();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("crash", crashes.get(0).getMessage());
		assertEquals("F1", t.TimingType);
		String sData = t.getFilesDir().getAbsolutePath() + "/F1_2013";
		assertEquals(sData, t.getRootDataPath());
		assertEquals(sData, Engine.rootDataPath);
		assertTrue(text(t, R.id.Eula_Text).startsWith("END USER LICENCE AGREEMENT"));
		assertEquals("I Agree", text(t, R.id.AgreeButton));
		assertEquals("Don't Agree", text(t, R.id.DisagreeButton));

		try {
			// Only the harness flag checked below shows that the exit ran; the click itself may
			// not return normally.
			t.findViewById(R.id.DisagreeButton).performClick();
		} catch (SecurityException e) {
			// the app's exit, which the harness records
		}
		assertTrue(Harness.bExitCalled);
	}

	@Test
	public void tooLittleStorageSaysSoAndOkCloses() {
		// At 32 KiB of free space the start shows the memory dialog instead of the agreement,
		// which is why AgreeButton is then absent.
		Harness.lFreeBytes = 32 * 1024;
		timing t = Harness.start();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("This device does not have enough available memory to install.",
				org.robolectric.Shadows.shadowOf(d).getMessage().toString());
		assertNull(t.findViewById(R.id.AgreeButton));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.run(100);
		assertTrue(t.isFinishing());
	}

	@Test
	public void agreeCopiesTheBundleBootsAndASecondStartSkipsBoth() {
		timing t = Harness.start();
		// The listener is added before Agree is clicked, so each screen added to the content view
		// is recorded in order: the splash, then the main layout.
		List<Integer> screens = new ArrayList<Integer>();
		((ViewGroup) t.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				screens.add(child.getId());
			}
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		t.findViewById(R.id.AgreeButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Performing initial startup operations...",
				org.robolectric.Shadows.shadowOf((ProgressDialog) d).getMessage().toString());

		// Booting finishes asynchronously, so this polls for up to 10000 ms until Race is on
		// screen.
		assertTrue(Harness.until(() -> t.isViewOnScreen(eViewType.eUIVIEW_RACE), 10000));
		assertEquals(Arrays.asList(R.id.SplashLayout, R.id.main_layout), screens);
		assertTrue(t.isViewOnScreen(eViewType.eUIVIEW_ROOT));
		assertFalse(d.isShowing());
		assertTrue(Engine.booted);
		assertTrue(t.findViewById(R.id.glview).isShown());
		String sApp = t.getRootAppPath();
		for (String s : new String[] {"Bundle1.0.ver", "F1_2013/cache/Info1.0.ver", "F1_2013/blank.htm",
				"F1_2013/account_login.html", "F1_2013/scripts/account.js", "F1_2013/cache/Info/content/Info.htm"}) {
			assertTrue(s, new File(sApp, s).exists());
		}

		// a second start finds the run flag and the markers: no agreement, no copy
		new File(sApp, "F1_2013/blank.htm").delete();
		timing t2 = Harness.restart();
		// A null AgreeButton means the agreement layout was never inflated.
		assertNull(t2.findViewById(R.id.AgreeButton));
		assertTrue(Harness.until(() -> t2.isViewOnScreen(eViewType.eUIVIEW_RACE), 10000));
		// blank.htm was deleted before the restart, so its absence shows the bundle was not copied
		// again.
		assertFalse(new File(sApp, "F1_2013/blank.htm").exists());
	}
}
