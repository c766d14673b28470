/*
 * timing's methods are answered from Engine's fields, and a few are fixed: getBrandTagForRegion
 * gives an empty string, isLocalDebug gives false, getCTranslation gives its argument unchanged,
 * and setAppVersion and setCDataPaths always give true. Extending ShadowActivity keeps
 * Robolectric's activity shadow in place for timing.
 */
package com.lanredex.host;

import android.os.Looper;

import com.lanredex.common.timing;
import com.lanredex.common.timing.eViewType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Engine stand-in: the native methods of timing that Java calls (see Engine). */
@Implements(timing.class)
public class ShadowTiming extends ShadowActivity {

	/**
	 * Any call marks the user logged in, whatever the name, and a null key leaves the stored
	 * licence key as it was.
	 */
	@Implementation protected void updateAppForLoginStatus(String sUserName, String sKey) {
		Engine.loggedInUser = sUserName;
		Engine.loginStatus = 1;
		if (sKey != null) {
			Engine.licenseKey = sKey;
		}
	}
	@Implementation protected void setPiracyFlag(int iFlag) { Engine.setPiracyFlag(iFlag); }
	@Implementation protected void setUserSubscriptionStatus() { Engine.subscriptionChecks++; }
	@Implementation protected String getBrandTagForRegion() { return ""; }
	@Implementation protected String getPassTag() { return Engine.passTag; }
	@Implementation protected String getCCustomUserAgent() { return Engine.userAgent; }
	@Implementation protected String getCUniqueDeviceID() { return Engine.deviceID; }
	@Implementation protected int getPurchaseRestoreVer() { return Engine.purchaseRestoreVer; }
	@Implementation protected int getCAppPassType() { return Engine.passType; }
	@Implementation protected String getCSaltedUUIDHash(String s) { return md5(Engine.uuid + s); }
	@Implementation protected byte[] getCSaltedByteArray() { return Engine.salt; }
	@Implementation protected boolean getCDeviceSupportsMultiTouch() { return Engine.multiTouch; }
	@Implementation protected void setCOSVer(String s) { Engine.osVersion = s; }
	@Implementation protected void setCCommonCMainEnv() { Engine.mainEnvSet = true; }
	@Implementation protected void setCCarrierName(String s) { Engine.carrier = s; }
	@Implementation protected boolean isLocalDebug() { return false; }
	@Implementation protected boolean setAppVersion(String s) { Engine.appVersion = s; return true; }
	@Implementation protected boolean setCDataPaths(String sApp, String sData) {
		Engine.rootAppPath = sApp;
		Engine.rootDataPath = sData;
		return true;
	}
	@Implementation protected void setCStatusBarHeight(int i) { Engine.statusBarHeight = i; }
	@Implementation protected void setCLaunchTab(int i) { Engine.launchTab = i; }
	@Implementation protected void reportCPushNotifyPref() { Engine.reportPushNotifyPref(); }
	@Implementation protected void handleMainThreadCallback() { Engine.handleMainThreadCallback(); }
	@Implementation protected boolean isUserEligableForSubscription() { return Engine.loginStatus == 1; }
	@Implementation protected void initCBootStrapper() { Engine.booted = true; }
	@Implementation protected void setCDeviceSupportsMultiTouch(boolean b) { Engine.multiTouch = b; }
	@Implementation protected void setCNewsLaunchArticleURL(String s) { Engine.newsLaunchURL = s; }
	@Implementation protected void setScreenDensity(float f) { Engine.density = f; }
	@Implementation protected static void setCDevicePushToken(String s) { Engine.pushToken = s; }
	@Implementation protected void hideShowMainNavBar() { Engine.navBarShown = !Engine.navBarShown; }
	@Implementation protected int getCPrefPushNotifyMask() { return Engine.pushMask; }
	@Implementation protected String getCLicenseKey() { return Engine.licenseKey; }
	@Implementation protected String getCTitleBarSportLogoLink() { return Engine.logoLinkURL; }
	@Implementation protected String getCServerCheckLoginURL() { return Engine.loginURL; }
	@Implementation protected String getCPrefLoggedInUsername() { return Engine.loggedInUser; }
	@Implementation protected boolean getCUserNeedsLogin() { return Engine.loginStatus != 1; }
	@Implementation protected String getCUUID() { return Engine.uuid; }
	@Implementation protected void touchScreen(float x, float y, int iAction) { Engine.touchScreen(x, y, iAction); }
	@Implementation protected void doubleTouchScreen(float x1, float y1, float x2, float y2, int iAction) {
		Engine.touches.add(iAction + ":" + x1 + "," + y1 + ":" + x2 + "," + y2);
	}
	@Implementation protected void disableCMultitasking() { Engine.multitaskingDisabled = true; }
	@Implementation protected String getCImagePath(String sFile, String sDir) { return Engine.rootDataPath + "/" + sDir + "/" + sFile; }
	@Implementation protected boolean isUIViewOnScreen(int i) { return Engine.isOn(eViewType.values()[i]); }
	@Implementation protected String getCBuyAppExternalURL() { return Engine.buyExternalURL; }
	@Implementation protected String getCSupportEmail() { return Engine.supportEmail; }
	@Implementation protected String getCVersionPostfix() { return Engine.versionPostfix; }
	@Implementation protected String getCNewsArticleWhitelistKeys() { return Engine.whitelistKeys; }
	@Implementation protected void finishTwitterLogin(String s) { Engine.twitterLoginURL = s; }
	@Implementation protected String[] getCProductIDs() { return Engine.productIDs; }
	@Implementation protected boolean getCHaveCheckedForInfoUpdates() { return Engine.checkedForInfoUpdates; }
	@Implementation protected String getCResetPasswordURL() { return Engine.resetPasswordURL; }
	@Implementation protected String getCServerAccountEditURL() { return Engine.accountEditURL; }
	@Implementation protected String getCServerSignupURL() { return Engine.signupURL; }
	@Implementation protected String getCPublicKey() { return Engine.publicKey; }
	@Implementation protected boolean canAuthenticateQuietly() { return Engine.licenseKey.length() != 0; }
	@Implementation protected String getCReportPushNotificationFlagURL() { return Engine.pushPrefURL; }
	@Implementation protected String getC2DMRegIDRecordURL() { return Engine.regRecordURL; }
	@Implementation protected boolean getCLockMenuBarAvailable() { return Engine.menuBarAvailable; }
	@Implementation protected boolean getCLoginDisabled() { return Engine.loginDisabled; }
	@Implementation protected String getCTranslation(String s) { return s; }
	@Implementation protected String getCHexEncMD5Hash(String s) { return md5(s); }

	/** Host fact, not engine: Android's main thread is thread 1, Robolectric's is not. */
	@Implementation protected static boolean isOSMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }

	/**
	 * Gives the lowercase hex of the MD5 digest, zero-padded to 32 digits; getCSaltedUUIDHash
	 * hashes Engine.uuid with s appended.
	 */
	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, b));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
