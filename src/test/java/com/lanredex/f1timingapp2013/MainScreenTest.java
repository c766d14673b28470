package com.lanredex.f1timingapp2013;

import static android.content.DialogInterface.*;
import static android.view.KeyEvent.*;
import static com.lanredex.common.dialogHandler.eDialogMsgType.*;
import static com.lanredex.common.dialogHandler.eDialogType.*;
import static com.lanredex.common.timing.eViewType.*;
import static com.lanredex.host.Harness.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.*;
import android.view.*;
import android.view.MotionEvent.*;
import android.webkit.WebView;
import android.widget.*;

import com.flurry.android.FlurryAgent;
import com.lanredex.common.*;
import com.lanredex.common.dialogHandler.eDialogType;
import com.lanredex.common.timing.eViewType;
import com.lanredex.host.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

/** Main screen, back key, dialogs, info, articles, GL text, device facts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	timing t;

	@Before
	public void setUp() {
		Harness.reset();
		// no licensing service: RETRY, Race stays open
		Harness.bLicensingService = false;
	}

	/** A tap on the nav bar. */
	void tab(int iTab) {
		View gl = t.findViewById(R.id.glview);
		shadowOf(gl).getOnTouchListener().onTouch(gl, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				(iTab + 0.5f) * Engine.backingWidth / 4, Engine.backingHeight - 2, 0));
		run(200);
	}

	boolean key(int iKey) {
		return t.onKeyDown(iKey, new KeyEvent(ACTION_DOWN, iKey));
	}

	/** Back pressed; true when it asked to exit the App. */
	boolean back() {
		AlertDialog d = latest();
		key(KEYCODE_BACK);
		run(200);
		AlertDialog exit = latest();
		return exit != d && exit.isShowing() && "Exit App".equals(shadowOf(exit).getTitle());
	}

	AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(int iButton) {
		latest().getButton(iButton).performClick();
		run(100);
	}

	String text(int iID) {
		return ((TextView) t.findViewById(iID)).getText().toString();
	}

	void assertViews(eViewType... e) {
		assertEquals(EnumSet.of(eUIVIEW_UNSET, e), t.getCurrentView());
	}

	void assertThrows(boolean bThrow, eDialogType... types) {
		for (eDialogType e : types) {
			assertEquals(bThrow, dialogHandler.shouldThrowDialog(e.ordinal()));
		}
	}

	@Test
	public void mainScreenAndGlText() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		t = Harness.startAgreed();
		GLSurfaceView gl = (GLSurfaceView) t.findViewById(R.id.glview);
		// surface size and orientation reach the engine, which caches the fonts
		assertEquals(gl.getWidth(), Engine.backingWidth);
		assertTrue(Engine.portrait && Engine.fontsCached);
		// MeasureText wraps at words; 0 lines and sizes when a word cannot fit
		glRootViewController c = glRootViewController.glRootController;
		int[] w = {1000}, h = {0};
		assertEquals(1, c.MeasureText("Arial", "Race Info", 14, w, h, 1));
		int iFull = w[0], iLine = h[0];
		w[0] = iFull - 1;
		assertEquals(2, c.MeasureText("Arial", "Race Info", 14, w, h, 1));
		assertTrue(w[0] < iFull && h[0] == 2 * iLine);
		w[0] = iFull / 4;
		assertEquals(0, c.MeasureText("Arial", "Race Info", 14, w, h, 1));
		assertEquals(0, w[0] + h[0]);
		// power-of-two text texture; the glyph table fills, or fails when too small
		w[0] = 100;
		h[0] = 20;
		c.drawStringsToTexture(new String[] {"Race"}, 1, 14, w, h);
		assertEquals(128 + 32, w[0] + h[0]);
		float[] data = new float[564], asc = new float[2];
		assertTrue(c.cacheFonts("Arial", 14, 256, data, asc));
		assertTrue(data[198] > 0 && data[563] > 0 && asc[0] < 0);
		assertFalse(c.cacheFonts("Arial", 14, 32, data, asc));

		// a tab view goes through the renderer's queue
		glRootViewController.gPostSwitchToViewChange(eUIVIEW_INFO.ordinal(), false, false);
		assertFalse(Engine.views.contains(eUIVIEW_INFO));
		run(200);
		assertViews(eUIVIEW_ROOT, eUIVIEW_INFO);
		// nav-bar taps: split views dismissed, Race closed
		eViewType[] tabs = {eUIVIEW_RACE, eUIVIEW_INFO, eUIVIEW_NEWS, eUIVIEW_SETUP};
		for (int i : new int[] {2, 3, 0}) {
			tab(i);
			assertViews(eUIVIEW_ROOT, tabs[i]);
		}
		// composite views keep Race under split views
		Engine.compositeViews = true;
		tab(1);
		assertViews(eUIVIEW_ROOT, eUIVIEW_RACE, eUIVIEW_INFO);
		tab(2);
		assertViews(eUIVIEW_ROOT, eUIVIEW_RACE, eUIVIEW_NEWS);
		tab(0);
		assertViews(eUIVIEW_ROOT, eUIVIEW_RACE);
		Engine.compositeViews = false;
		// two pointers go as a double touch
		PointerProperties[] pp = {new PointerProperties(), new PointerProperties()};
		PointerCoords[] pc = {new PointerCoords(), new PointerCoords()};
		pp[1].id = 1;
		pc[1].x = 30;
		shadowOf(gl).getOnTouchListener().onTouch(gl, MotionEvent.obtain(0, 0, 2, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("2:0.0,0.0:30.0,0.0", Engine.touches.get(Engine.touches.size() - 1));

		// Menu toggles the nav bar when the engine allows it
		assertTrue(key(KEYCODE_MENU) && !Engine.navBarShown);
		Engine.menuBarAvailable = false;
		assertFalse(key(KEYCODE_MENU) || Engine.navBarShown);
		Engine.menuBarAvailable = true;
		assertTrue(key(KEYCODE_MENU) && Engine.navBarShown);

		// a UI-only view is handled at once on the main thread and stops the renderer; back: Race
		Engine.openEventStore();
		assertViews(eUIVIEW_ROOT, eUIVIEW_EVENTSTORE);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
		key(KEYCODE_BACK);
		run(200);
		assertEquals(EnumSet.of(eUIVIEW_ROOT, eUIVIEW_RACE), Engine.views);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());

		// pause, focus loss, resume, destroy reach the engine; the wake lock follows
		PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wl.isHeld());
		Harness.controller.pause().windowFocusChanged(false);
		run(100);
		assertFalse(wl.isHeld());
		assertEquals("1 1", Engine.suspended + " " + Engine.resourcesFreed);
		Harness.controller.resume().windowFocusChanged(true);
		run(200);
		assertTrue(wl.isHeld());
		assertEquals("1 1", Engine.resumed + " " + Engine.resourcesReloaded);
		Harness.controller.pause().stop().destroy();
		run(100);
		assertEquals(1, Engine.terminated);
		// the main thread callbacks stop with the activity
		assertFalse(t.mHandler.hasMessagesOrCallbacks());
	}

	@Test
	public void backKeyAndArticles() throws Exception {
		// a start from a notification opens the article (formula1's mobile page) on News
		t = Harness.start(new Intent().putExtra("push_url", "http://www.formula1.com/news/a.html"));
		Harness.click(R.id.AgreeButton);
		Harness.until(() -> t.isViewOnScreen(eUIVIEW_NEWS_ARTICLE), 10000);
		WebView news = (WebView) t.findViewById(R.id.webViewNews);
		ShadowWebView sNews = shadowOf(news);
		assertEquals("http://mobile.formula1.com/news/a", sNews.getLastLoadedUrl());
		assertEquals("News", text(R.id.wv_title_text));
		// back goes back in the article's pages (the host's WebView keeps those given), then closes
		sNews.pushEntryToHistory(sNews.getLastLoadedUrl());
		sNews.pushEntryToHistory("http://mobile.formula1.com/news/b");
		assertFalse(back());
		assertEquals(1, sNews.getGoBackInvocations());
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS, eUIVIEW_NEWS_ARTICLE);
		assertFalse(back());
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS);
		// on News: the exit confirm
		assertTrue(back());
		press(BUTTON_NEGATIVE);

		// twitter: back closes; its sign-in page closes it and goes to the engine
		Engine.openArticle("http://tw.example/a", true);
		run(200);
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS, eUIVIEW_TWITTER_ARTICLE);
		assertFalse(back());
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS);
		Engine.openArticle("http://tw.example/a", true);
		run(200);
		String sSignIn = "http://tw.example/app/sign-in-with-twitter";
		sNews.getWebViewClient().onPageStarted(news, sSignIn, null);
		run(200);
		assertEquals(sSignIn, Engine.twitterLoginURL);
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS);

		// a notification while running opens its article; the back button closes it
		Harness.launch(new Intent().putExtra("push_url", "http://news.example/c.html")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		run(1000);
		assertEquals("http://news.example/c.html", sNews.getLastLoadedUrl());
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS, eUIVIEW_NEWS_ARTICLE);
		Harness.click(R.id.wv_back_button);
		assertViews(eUIVIEW_ROOT, eUIVIEW_NEWS);

		// on Setup the exit confirm's OK closes the App
		tab(3);
		assertTrue(back());
		press(BUTTON_POSITIVE);
		assertTrue(t.isFinishing());
	}

	@Test
	public void dialogs() throws Exception {
		t = Harness.startAgreed();
		// an engine dialog shows its title and body
		Engine.showDialog(eDIALOG_GENERIC, "Session", "Starts soon");
		AlertDialog d = latest();
		assertEquals("Session", shadowOf(d).getTitle());
		assertEquals("Starts soon", shadowOf(d).getMessage());
		// below eDIALOG_COMMONC_END a dialog goes through the engine both ways, above it not
		dialogHandler.dismissDialog(d, eDIALOG_GENERIC, dialogHandler.eDialogBtnType.eDIALOG_BTN_OK);
		assertTrue(d.isShowing());
		run(100);
		assertFalse(d.isShowing());
		dialogHandler.showNewDialog(eDIALOG_ANDROID_GENERIC, "", "", "", "");
		d = latest();
		dialogHandler.dismissDialog(d, eDIALOG_ANDROID_GENERIC, dialogHandler.eDialogBtnType.eDIALOG_BTN_OK);
		assertFalse(d.isShowing());

		// race pack download progress: a fraction as percent, with its message
		Engine.showDialog(eDIALOG_DL_RACEPACK, "", "");
		Engine.dialogMsg(eDIALOG_DL_RACEPACK, eDIALOG_MSG_SET_PROG, "Half way", 0.42f);
		assertEquals(42, t.progressDialog.getProgress());
		assertEquals("Half way", shadowOf(t.progressDialog).getMessage());
		press(BUTTON_NEUTRAL);
		assertNull(t.progressDialog);
		// progress for a dismissed download dialog is dropped
		Engine.dialogMsg(eDIALOG_DL_RACEPACK, eDIALOG_MSG_SET_PROG, "Late", 1f);
		// the session-can't-join dialog takes body updates; Cancel goes to the engine
		Engine.showDialog(eDIALOG_SESSION_CANT_JOIN, "Session", "Can't join");
		Engine.dialogMsg(eDIALOG_SESSION_CANT_JOIN, eDIALOG_MSG_SET_BODY, "Joining", 0);
		assertEquals("Joining", shadowOf(t.sessionCantJoinDialog).getMessage());
		press(BUTTON_NEGATIVE);
		assertNull(t.sessionCantJoinDialog);
		// the text prompt returns its text to the engine
		Engine.showDialog(eDIALOG_ANDROID_ASK_FOR_TEXT_DIALOG, "Name", "Your name");
		((EditText) shadowOf(latest()).getView()).setText("Lewis");
		press(BUTTON_POSITIVE);
		assertEquals("Lewis", Engine.promptText);

		// on the account screen only login and signup results show; back: back in its page
		Engine.openAccount(false);
		run(500);
		assertThrows(true, eDIALOG_LOGIN_SUCCESS, eDIALOG_LOGIN_FAILED, eDIALOG_SIGNUP_SUCCESS, eDIALOG_SIGNUP_FAILED);
		assertThrows(false, eDIALOG_GENERIC, eDIALOG_SESSION_LIVE, eDIALOG_ANDROID_GENERIC);
		ShadowWebView sAccount = shadowOf((WebView) t.findViewById(R.id.account_webview));
		sAccount.pushEntryToHistory("file:///a.html");
		sAccount.pushEntryToHistory("file:///b.html");
		assertFalse(back());
		assertEquals(1, sAccount.getGoBackInvocations());

		// while the splash shows only copy, no-memory, market and billing dialogs
		Engine.views.remove(eUIVIEW_ACCOUNT);
		glRootViewController.gPostSwitchToViewChange(eUIVIEW_SPLASH.ordinal(), false, false);
		assertThrows(true, eDIALOG_COPYFILES, eDIALOG_NOMEM, eDIALOG_FAILED_TO_CONNECT_TO_MARKET, eDIALOG_BILLING_NOT_SUPPORTED);
		assertThrows(false, eDIALOG_GENERIC, eDIALOG_ANDROID_GENERIC, eDIALOG_EXIT_APP_CONFIRM);
	}

	@Test
	public void infoTab() throws Exception {
		t = Harness.startAgreed();
		tab(1);
		// the copied Info.htm, titled Info, in the engine's frame; the page's bridge sets the title
		WebView info = (WebView) t.findViewById(R.id.webViewInfo);
		ShadowWebView sInfo = shadowOf(info);
		String sUrl = sInfo.getLastLoadedUrl();
		assertTrue(sUrl.endsWith("/F1_2013/cache/Info/content/Info.htm") && new File(sUrl.substring(7)).exists());
		assertEquals("Info", text(R.id.wv_title_text));
		assertEquals(Engine.backingHeight, t.findViewById(R.id.wv_layout).getLayoutParams().height);
		Object bridge = sInfo.getJavascriptInterface("infobase");
		Method m = bridge.getClass().getMethod("setTitle", String.class);
		m.setAccessible(true);
		m.invoke(bridge, "Calendar");
		run(100);
		assertEquals("Calendar", text(R.id.wv_title_text));

		// the first finished page starts an update check; no changes: no reload, hidden after 2 s
		sInfo.pushEntryToHistory(sUrl);
		sInfo.getWebViewClient().onPageFinished(info, sUrl);
		run(100);
		View progress = t.findViewById(R.id.ProgressView_layout);
		assertEquals("Updating info...50%", text(R.id.ProgressTextView));
		run(1700);
		assertEquals(View.VISIBLE, progress.getVisibility());
		run(300);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(0, sInfo.getReloadInvocations());

		// back is enabled with an earlier, different page; a page is its URL up to ".htm"
		Button bBack = (Button) t.findViewById(R.id.wv_back_button);
		assertFalse(bBack.isEnabled());
		sInfo.pushEntryToHistory(sUrl + "#a");
		sInfo.getWebViewClient().onPageFinished(info, sUrl + "#a");
		assertFalse(bBack.isEnabled());
		String sDrivers = sUrl.replace("Info.htm", "Drivers.htm");
		sInfo.pushEntryToHistory(sDrivers);
		sInfo.pushEntryToHistory(sDrivers + "#top");
		sInfo.getWebViewClient().onPageFinished(info, sDrivers + "#top");
		assertTrue(bBack.isEnabled());
		// back goes past the page's entries to the earlier page; there, exit confirm
		assertFalse(back());
		assertEquals(sUrl + "#a", info.getUrl());
		assertTrue(back());
		press(BUTTON_NEGATIVE);

		// every 5 minutes a check; failed with nothing pulled: red, hidden after 3 s
		Engine.infobaseSuccess = 0;
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		for (int i = 0; i < 100 && !"Update check failed".equals(text(R.id.ProgressTextView)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Color.argb(0xFF, 0xFF, 0, 0x33), ((TextView) t.findViewById(R.id.ProgressTextView)).getCurrentTextColor());
		run(2800);
		assertEquals(View.VISIBLE, progress.getVisibility());
		run(300);
		assertEquals(View.GONE, progress.getVisibility());
		// failed after pulling some; success with changes
		glRootViewController.glRootController.infobaseUpdateCompleted(0, 4, 2);
		run(100);
		assertEquals("Update failed", text(R.id.ProgressTextView));
		glRootViewController.glRootController.infobaseUpdateCompleted(1, 4, 4);
		run(100);
		assertEquals(1, sInfo.getReloadInvocations());

		// leaving the tab closes it
		tab(0);
		assertEquals(View.INVISIBLE, info.getVisibility());
	}

	@Test
	public void deviceFactsAnalyticsAndConnectivity() throws Exception {
		FlurryAgent.sessionsStarted.clear();
		FlurryAgent.events.clear();
		FlurryAgent.errors.clear();
		FlurryAgent.sessionsEnded = 0;
		t = Harness.startAgreed();
		// session with the build's key, page views, the licence check's error
		assertEquals(Collections.singletonList("YOUR_F1_FLURRY_ID"), FlurryAgent.sessionsStarted);
		int iViews = FlurryAgent.pageViews;
		tab(1);
		assertEquals(iViews + 1, FlurryAgent.pageViews);
		assertEquals("LicenseError", FlurryAgent.errors.get(0)[0]);
		List<String> events = new ArrayList<String>(FlurryAgent.events);
		assertTrue(events.get(0).startsWith("Device supports ES version: "));

		// network changes reach the receiver, which checks reachability
		timing.myDebugOn = true;
		t.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		t.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		timing.myDebugOn = false;
		String sLog = "";
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			sLog += l.msg.startsWith("Network") ? l.msg : "";
		}
		assertEquals("Network reachable: trueNetwork reachable: false", sLog);

		// device facts for the engine
		Engine.versionPostfix = " beta";
		assertEquals("1.0 beta", t.getVersion());
		assertEquals(Locale.getDefault().toString(), t.getLang() + "_" + t.getRegion());
		TimeZone tz = TimeZone.getDefault();
		assertEquals(tz.getID() + " (GMT) offset: " + tz.getRawOffset() / 3600000, t.getTimezone());
		ShadowBuild.setTags("test-keys");
		assertEquals(1, t.getIsDeviceRooted());
		ShadowBuild.setTags("release-keys");
		assertEquals(0, t.getIsDeviceRooted() + t.getIsAppPirated());
		assertFalse(t.getDefaultUserAgent().isEmpty());
		t.lockAutoOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, t.getRequestedOrientation());
		t.unlockAutoOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, t.getRequestedOrientation());
		t.displayExternalBrowserLink("http://link.example/", 0);
		assertEquals("http://link.example/", shadowOf(t).getNextStartedActivity().getDataString());
		assertFalse(t.isFinishing());

		// a second start: another session, no second ES version event
		t = Harness.restart();
		assertEquals(2, FlurryAgent.sessionsStarted.size());
		assertEquals(1, FlurryAgent.sessionsEnded);
		assertEquals(events, FlurryAgent.events);
		// an external link may close the App
		t.displayExternalBrowserLink("http://link.example/", 1);
		assertTrue(t.isFinishing());
	}
}
