/*
 * Keeps the whole engine as static fields that reset returns to a new install's values; callers
 * set or read them, and tests read them back. Answers to the app are queued on the main looper by
 * post, so they run only when that looper is stepped, as Harness.run does. A dialog posted with an
 * OK action keeps that action in pendingActions until a dismiss message arrives for that dialog
 * type, and the action runs only if that message carries the OK button.
 */
package com.lanredex.host;

import android.os.Handler;
import android.os.Looper;

import com.lanredex.common.GCMDeviceRegistrar;
import com.lanredex.common.dialogHandler;
import com.lanredex.common.dialogHandler.eDialogMsgType;
import com.lanredex.common.dialogHandler.eDialogType;
import com.lanredex.common.glRootViewController;
import com.lanredex.common.timing;
import com.lanredex.common.timing.eUINavBarTab;
import com.lanredex.common.timing.eViewType;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native timing engine (libtimingcommona, libcommonc, libtimingcommonc), which is
 * not rebuilt: one shared state behind the Shadow* classes of this package, which stand in for the
 * native methods. It keeps what it is told, answers from its settings (what the engine's own files
 * would give; a run or test sets them) and calls back into Java on the UI thread. It draws no
 * timing and holds no season beyond these settings.
 */
public class Engine {
	public static final String SERVER = "http://host.vendor.example/testsite/";

	/** A race of the season, for the calendar. */
	public static class Race {
		public String sTitle, sLocation;
		public int iGMTOffset, iLength;
		public double dStart;

		public Race(String sTitle, String sLocation, int iGMTOffset, double dStart, int iLength) {
			this.sTitle = sTitle;
			this.sLocation = sLocation;
			this.iGMTOffset = iGMTOffset;
			this.dStart = dStart;
			this.iLength = iLength;
		}
	}

	// Settings
	public static String[] productIDs;
	public static String[] availableProdIDs;
	public static int passType;
	public static int purchaseRestoreVer;
	public static String publicKey;
	public static byte[] salt;
	public static String passTag, userAgent, deviceID, uuid, supportEmail, versionPostfix, whitelistKeys;
	public static int pushMask;
	public static boolean menuBarAvailable, loginDisabled, compositeViews, checkedForInfoUpdates;
	public static String loginURL, signupURL, accountEditURL, regRecordURL, pushPrefURL, resetPasswordURL,
			buyExternalURL, logoLinkURL;
	public static List<Race> races;
	public static String ownerNote;
	public static int infobaseSuccess, infobaseTotal, infobasePulled;

	// State kept from the setters
	public static String osVersion, carrier, appVersion, rootAppPath, rootDataPath, newsLaunchURL, pushToken,
			loggedInUser, licenseKey, promptText, twitterLoginURL;
	public static int statusBarHeight, launchTab, loginStatus, piracyFlag, backingWidth, backingHeight;
	public static float density;
	public static boolean multiTouch, portrait, booted, mainEnvSet, dialogEnvSet, rendererEnvSet, navBarShown,
			multitaskingDisabled, paymentModelReady, fontsCached;
	public static long infobaseTimer;
	public static int suspended, resumed, terminated, resourcesFreed, resourcesReloaded, infobaseSetups,
			subscriptionChecks;
	public static EnumSet<eViewType> views;
	public static Set<String> purchases;
	public static List<String> touches;
	public static int[] navBarTextureSize;
	private static Map<eDialogType, Runnable> pendingActions;
	private static List<Race> pendingExport;
	private static boolean bFontsPending;
	private static Handler sHandler;

	static {
		reset();
	}

	/** Back to a fresh install's engine with the default settings. */
	public static void reset() {
		productIDs = new String[] {"f1app2013_0000_seasonpass", "f1app2013_0000_audiocommentary"};
		availableProdIDs = productIDs;
		passType = timing.eAppPassType.SEASONPASS.ordinal();
		purchaseRestoreVer = 1;
		// the app's licensing and billing public key (Base64 X.509 RSA), as the engine's own files give it
		publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFosFqeUXBTMiLXP/r9D2dx6BDtVZzdXmfvvwsSgphrSZOBZwtc+/Duxha"
				+ "CMzz/saHVp9F/77yskZ6Y17NEoIC/NASAntZzJlYNQW568fscbIrLjpzErYff2fFtcFFgdCHx6hX6DgTNpwi/4ijUtCPrmB4NSEq"
				+ "JlJDX75f0c3fdQIDAQAB";
		salt = new byte[] {46, 65, 30, 28, 103, 57, 74, 64, 51, 88, 95, 45, 77, 117, 36, 113, 11, 32, 64, 89};
		passTag = "seasonpass";
		userAgent = "F1TimingApp/1.0 (Android)";
		deviceID = "device-0001";
		uuid = "uuid-0001";
		supportEmail = "support@host.vendor.example";
		versionPostfix = "";
		whitelistKeys = "";
		pushMask = 0;
		menuBarAvailable = true;
		loginDisabled = false;
		compositeViews = false;
		checkedForInfoUpdates = false;
		loginURL = SERVER + "checklogin.php?";
		signupURL = SERVER + "signup.php?";
		accountEditURL = SERVER + "editaccount.php?";
		regRecordURL = SERVER + "registerdevice.php";
		pushPrefURL = SERVER + "pushpref.php";
		resetPasswordURL = SERVER + "resetpassword.php";
		buyExternalURL = SERVER + "buy.php";
		logoLinkURL = SERVER;
		races = new ArrayList<Race>();
		races.add(new Race("Australian Grand Prix", "Melbourne", 11, 1363500000, 7200));
		races.add(new Race("Malaysian Grand Prix", "Sepang", 8, 1364108400, 7200));
		races.add(new Race("Chinese Grand Prix", "Shanghai", 8, 1365922800, 7200));
		ownerNote = "Exported by the F1 Timing App";
		infobaseSuccess = 1;
		infobaseTotal = 0;
		infobasePulled = 0;

		osVersion = carrier = appVersion = rootAppPath = rootDataPath = pushToken = promptText = null;
		twitterLoginURL = null;
		newsLaunchURL = "";
		loggedInUser = "";
		licenseKey = "";
		statusBarHeight = loginStatus = piracyFlag = backingWidth = backingHeight = 0;
		launchTab = -1;
		density = 0;
		multiTouch = portrait = booted = mainEnvSet = dialogEnvSet = rendererEnvSet = false;
		multitaskingDisabled = paymentModelReady = fontsCached = bFontsPending = false;
		navBarShown = true;
		infobaseTimer = 0;
		suspended = resumed = terminated = resourcesFreed = resourcesReloaded = infobaseSetups = 0;
		subscriptionChecks = 0;
		views = EnumSet.noneOf(eViewType.class);
		purchases = new LinkedHashSet<String>();
		touches = new ArrayList<String>();
		navBarTextureSize = null;
		pendingActions = new HashMap<eDialogType, Runnable>();
		pendingExport = null;
		sHandler = null;
	}

	static timing activity() {
		return timing.getActivity();
	}

	/** Calls back into Java on the UI thread, after the current work. */
	static void post(Runnable r) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(r);
	}

	static void switchTo(eViewType e) {
		glRootViewController.gPostSwitchToViewChange(e.ordinal(), false, false);
	}

	// ---- views on screen ----

	static boolean isOn(eViewType e) {
		return views.contains(e);
	}

	static void showRootView() {
		views.add(eViewType.eUIVIEW_ROOT);
		navBarShown = true;
		final eViewType eTab;
		if (launchTab == -1 || launchTab == eUINavBarTab.eTAB_RACE.ordinal()) {
			eTab = eViewType.eUIVIEW_RACE;
		} else if (launchTab == eUINavBarTab.eNUM_NAV_BAR_TABS.ordinal()) {
			eTab = null;
		} else {
			eTab = tabView(launchTab);
		}
		if (eTab != null) {
			post(new Runnable() {
				public void run() {
					switchTo(eTab);
				}
			});
		}
	}

	static eViewType tabView(int iTab) {
		eViewType[] tabs = {eViewType.eUIVIEW_RACE, eViewType.eUIVIEW_INFO, eViewType.eUIVIEW_NEWS, eViewType.eUIVIEW_SETUP};
		return tabs[iTab];
	}

	static void showRaceView() {
		// a pirated copy keeps the race view shut
		if (piracyFlag != 1) {
			views.add(eViewType.eUIVIEW_RACE);
		}
	}

	static void dismissSplitView(int iView, int iNext) {
		eViewType e = eViewType.values()[iView];
		views.remove(e);
		if (iNext != eViewType.eUIVIEW_UNSET.ordinal()) {
			views.add(eViewType.values()[iNext]);
		}
		if (e == eViewType.eUIVIEW_INFO && glRootViewController.glRootController != null) {
			glRootViewController.glRootController.closeInfobaseFromDrawThread();
		}
	}

	static void setPiracyFlag(int iFlag) {
		piracyFlag = iFlag;
		if (iFlag == 1) {
			views.remove(eViewType.eUIVIEW_RACE);
			post(new Runnable() {
				public void run() {
					postDialog(eDialogType.eDIALOG_INVALID_LICENSE, "Invalid License",
							"This copy of the App is not licensed. Please buy it from the Market.", null);
				}
			});
		}
	}

	static void handleMainThreadCallback() {
		// a news article to launch opens once the root view is up, over the news tab
		if (newsLaunchURL.length() != 0 && isOn(eViewType.eUIVIEW_ROOT)) {
			if (!isOn(eViewType.eUIVIEW_NEWS)) {
				switchTo(eViewType.eUIVIEW_NEWS);
				return;
			}
			String sURL = newsLaunchURL;
			newsLaunchURL = "";
			openArticle(sURL, false);
		}
	}

	// ---- the engine's own UI, for runs and tests ----

	/** A tap on the engine's nav bar or on the race screen. */
	static void touchScreen(float x, float y, int iAction) {
		touches.add(iAction + ":" + x + "," + y);
		if (iAction == android.view.MotionEvent.ACTION_UP && isOn(eViewType.eUIVIEW_ROOT) && navBarShown
				&& backingHeight > 0 && y >= backingHeight * 7 / 8) {
			int iTab = Math.min(3, (int) (x * 4 / backingWidth));
			switchTo(tabView(iTab));
		}
	}

	/** The store button of the engine's UI. */
	public static void openEventStore() {
		// the store takes the place of the tab's screen
		views.removeAll(EnumSet.range(eViewType.eUIVIEW_RACE, eViewType.eUIVIEW_SETUP));
		views.add(eViewType.eUIVIEW_EVENTSTORE);
		glRootViewController.glRootController.openEventStore();
	}

	/** The login or account button of the engine's Setup screen. */
	public static void openAccount(boolean bManage) {
		views.add(eViewType.eUIVIEW_ACCOUNT);
		switchTo(eViewType.eUIVIEW_ACCOUNT);
		com.lanredex.common.accountManager account = new com.lanredex.common.accountManager();
		if (bManage) {
			account.showManageAccount();
		} else {
			account.promptUserLogin();
		}
	}

	/** A news or twitter link in the engine's UI. */
	public static void openArticle(String sURL, boolean bTwitter) {
		views.add(bTwitter ? eViewType.eUIVIEW_TWITTER_ARTICLE : eViewType.eUIVIEW_NEWS_ARTICLE);
		dialogHandler.createDialog(bTwitter ? eDialogType.eDIALOG_TWITTER_ARTICLE_LOADING.ordinal()
				: eDialogType.eDIALOG_NEWS_ARTICLE_LOADING.ordinal(), "", sURL, "", "");
	}

	/** An engine dialog, as the engine throws it (Cancel on confirms). */
	public static void showDialog(eDialogType eType, String sTitle, String sBody) {
		postDialog(eType, sTitle, sBody, null);
	}

	/** A progress or body update of an engine dialog. */
	public static void dialogMsg(eDialogType eType, eDialogMsgType eMsg, String sText, float fValue) {
		ReflectionHelpers.callStaticMethod(dialogHandler.class, "processDialogMsg",
				ClassParameter.from(int.class, eType.ordinal()), ClassParameter.from(int.class, eMsg.ordinal()),
				ClassParameter.from(String.class, sText), ClassParameter.from(float.class, fValue));
	}

	// ---- dialogs ----

	static void postDialog(final eDialogType eType, final String sTitle, final String sBody, final Runnable onOK) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				public void run() {
					postDialog(eType, sTitle, sBody, onOK);
				}
			});
			return;
		}
		if (onOK != null) {
			pendingActions.put(eType, onOK);
		}
		if (!dialogHandler.shouldThrowDialog(eType.ordinal())) {
			return;
		}
		boolean bConfirm = onOK != null || eType == eDialogType.eDIALOG_SESSION_CANT_JOIN
				|| eType == eDialogType.eDIALOG_CLEAR_CACHE_CONFIRM;
		dialogHandler.createDialog(eType.ordinal(), sTitle, sBody, "OK", bConfirm ? "Cancel" : "");
	}

	static void postDialogMsg(int iType, int iMsgType, String sMsgText, float fMsgData) {
		final eDialogType eType = eDialogType.values()[iType];
		dialogMsg(eType, eDialogMsgType.values()[iMsgType], sMsgText, 0.0f);
		if (iMsgType == eDialogMsgType.eDIALOG_MSG_DISMISS.ordinal()) {
			Runnable onOK = pendingActions.remove(eType);
			if (onOK != null && (int) fMsgData == dialogHandler.eDialogBtnType.eDIALOG_BTN_OK.ordinal()) {
				onOK.run();
			}
		}
	}

	// ---- info ----

	static void updateInfoBase() {
		dialogMsg(eDialogType.eDIALOG_INFOBASE_UPDATING, eDialogMsgType.eDIALOG_MSG_SET_PROG, "", 0.5f);
		glRootViewController.glRootController.infobaseUpdateCompleted(infobaseSuccess, infobaseTotal, infobasePulled);
	}

	static float[] infoFrame() {
		float w = backingWidth, h = backingHeight;
		return new float[] {0, 0, w, h, 1, w, 1, h};
	}

	// ---- push ----

	static void reportPushNotifyPref() {
		GCMDeviceRegistrar.reportPushNotifyPrefInBackground(activity(), deviceID, pushMask);
	}

	// ---- calendar ----

	static void confirmExport(eDialogType eType, final List<Race> exportRaces, String sMsg) {
		postDialog(eType, "Calendar", sMsg, new Runnable() {
			public void run() {
				pendingExport = exportRaces;
				if (!activity().promptForCalendarSelectionIfNeedsBe()) {
					calendarSelected();
				}
			}
		});
	}

	static void confirmRemove() {
		postDialog(eDialogType.eDIALOG_REMOVE_CALENDAR_EVENTS_CONFIRM, "Calendar",
				"Remove the exported races from your calendar?", new Runnable() {
			public void run() {
				activity().removeCalendarEvents(ownerNote);
			}
		});
	}

	static void calendarSelected() {
		if (pendingExport == null) {
			return;
		}
		timing t = activity();
		for (Race r : pendingExport) {
			int[] iFound = {0};
			t.checkAndUpdateExistingEventWithInfo(r.sTitle, ownerNote, r.sLocation, r.iGMTOffset, r.dStart, r.iLength, iFound);
			if (iFound[0] == 0) {
				t.exportEventWithInfo(r.sTitle, ownerNote, r.sLocation, r.iGMTOffset, r.dStart, r.iLength);
			}
		}
		pendingExport = null;
	}

	// ---- renderer ----

	static void rendererEnvSet() {
		rendererEnvSet = true;
		bFontsPending = true;
	}

	/** A frame: fonts are cached once after the renderer env is set; the nav bar's tab names are drawn while it shows. */
	static void drawFrame() {
		glRootViewController c = glRootViewController.glRootController;
		if (c == null) {
			return;
		}
		if (bFontsPending) {
			bFontsPending = false;
			fontsCached = c.cacheFonts("Arial", 14.0f, 256, new float[564], new float[2]);
		}
		if (navBarShown && isOn(eViewType.eUIVIEW_ROOT) && navBarTextureSize == null && backingWidth > 0) {
			String[] names = {"Race", "Info", "News", "Setup"};
			int iMaxW = 0, iTotalH = 0;
			for (String s : names) {
				int[] w = {backingWidth / 4}, h = {0};
				c.MeasureText("Arial", s, 14.0f, w, h, 1);
				iMaxW = Math.max(iMaxW, w[0]);
				iTotalH += h[0];
			}
			int[] w = {iMaxW}, h = {iTotalH};
			c.drawStringsToTexture(names, names.length, 14.0f, w, h);
			navBarTextureSize = new int[] {w[0], h[0]};
		} else if (!navBarShown) {
			navBarTextureSize = null;
		}
	}
}
