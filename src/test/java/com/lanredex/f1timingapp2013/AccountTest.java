/*
 * Drives the account pages under Robolectric. open asks the engine for the login or manage page,
 * and tap calls the page's userpage JavaScript bridge by reflection and presses OK on any dialog.
 * closed checks that the account view is fully gone. The tests seed Servers.users with an MD5 hex
 * password hash and a licence key, then check the messages, the engine's login state and the
 * server's records.
 */
package com.lanredex.f1timingapp2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanredex.common.timing;
import com.lanredex.common.timing.eViewType;
import com.lanredex.host.Engine;
import com.lanredex.host.Harness;
import com.lanredex.host.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The account pages and the account server's answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Set by each test from the harness; every helper reads its views.
	 */
	timing t;

	/** Opens the engine's login (or manage-account) page. */
	void open(boolean bManage) {
		Engine.openAccount(bManage);
		// Lets 300 ms of queued engine and UI work run before the caller inspects the page.
		Harness.run(300);
	}

	String page() {
		return shadowOf((WebView) t.findViewById(R.id.account_webview)).getLastLoadedUrl();
	}

	/** A button of the page: a call to its `userpage` bridge; returns the message it gave, OK pressed. */
	String tap(String sMethod, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) t.findViewById(R.id.account_webview)).getJavascriptInterface("userpage");
		// Private bridge methods are reached through setAccessible; every declared method with
		// that name is invoked with the same arguments.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(sMethod)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		Harness.run(300);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// When there is no dialog, or it has been dismissed, the result is null; resetPassword
		// gives this, since it opens a browser instead.
		if (d == null || !d.isShowing()) {
			return null;
		}
		// The message is read from the shadow after OK has been pressed and the engine has run
		// again.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.run(300);
		return shadowOf(d).getMessage().toString();
	}

	void done() {
		((Button) t.findViewById(R.id.cancelButton)).setText("Done");
		// The button's label is changed to Done first; the first test shows it reads Cancel when
		// the page opens.
		Harness.click(R.id.cancelButton);
		Harness.run(300);
	}

	boolean closed() {
		// All four must hold: the account view is off screen, its web view is removed, the GL view
		// is back and the engine no longer lists the account view.
		return !t.isViewOnScreen(eViewType.eUIVIEW_ACCOUNT) && t.findViewById(R.id.account_webview) == null
				&& t.findViewById(R.id.glview) != null && !Engine.views.contains(eViewType.eUIVIEW_ACCOUNT);
	}

	@Test
	public void loginSignupEditLinksAndCancel() throws Exception {
		Harness.reset();
		Harness.bLicensingService = false;
		t = Harness.startAgreed();
		// Users are stored as email mapped to the MD5 hex of the password and a licence key; the
		// login below copies KEY-1 into the engine.
		Servers.users.put("ann@a.com", new String[] {t.getCHexEncMD5Hash("pw1"), "KEY-1"});
		open(false);
		assertEquals("User Account", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("Cancel", ((Button) t.findViewById(R.id.cancelButton)).getText().toString());
		assertTrue(page().endsWith("/F1_2013/account_login.html"));
		assertTrue(new String(Files.readAllBytes(Paths.get(Engine.rootDataPath, "scripts/trans.js"))).contains("\"LOG IN\""));
		assertEquals("ann@a.com successfully logged in.", tap("preLogin", "ann@a.com", "pw1", false));
		assertEquals("ann@a.com", Engine.loggedInUser);
		assertEquals("KEY-1", Engine.licenseKey);
		assertTrue(closed());
		// After the page closes, the race view must appear within 3000 ms.
		assertTrue(Harness.until(() -> t.isViewOnScreen(eViewType.eUIVIEW_RACE), 3000));

		open(false);
		// Signup logs the new user in at once and stores the MD5 hex of the password on the
		// server.
		assertEquals("bob@b.com successfully logged in. Hit ok to return back to the App.", tap("signup", "bob@b.com", "pw2", "pw2"));
		assertEquals("bob@b.com", Engine.loggedInUser);
		assertEquals(t.getCHexEncMD5Hash("pw2"), Servers.users.get("bob@b.com")[0]);
		assertTrue(closed());

		open(true);
		assertTrue(page().endsWith("/F1_2013/account_manage.html"));
		tap("editUserDidShow");
		// Showing the edit page loads a javascript: URL that fills in the current user's email.
		assertEquals("javascript:fillEmail(\"bob@b.com\");", page());
		assertEquals("bob2@b.com successfully updated account details.", tap("editUser", "bob2@b.com", "pw2", "pw3", "pw3"));
		assertEquals(t.getCHexEncMD5Hash("pw3"), Servers.users.get("bob2@b.com")[0]);
		// Changing the email moves the record: the old key is gone and the new one holds the pw3
		// hash.
		assertNull(Servers.users.get("bob@b.com"));
		assertEquals("bob2@b.com", Engine.loggedInUser);
		assertTrue(closed());

		open(false);
		Harness.click(R.id.cancelButton);
		assertTrue(closed());

		open(false);
		assertNull(tap("resetPassword"));
		Intent browser = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Engine.resetPasswordURL, browser.getDataString());
		// Opening the reset page in the browser finishes the activity.
		assertTrue(t.isFinishing());
		tap("buyAppExternal");
		assertEquals(Engine.buyExternalURL, shadowOf(t).getNextStartedActivity().getDataString());
	}

	@Test
	public void fieldChecksServerAnswersAndDone() throws Exception {
		Harness.reset();
		t = Harness.startAgreed();
		Servers.users.put("cat@c.com", new String[] {t.getCHexEncMD5Hash("pw"), ""});
		Servers.users.put("dan@d.com", new String[] {t.getCHexEncMD5Hash("pw"), ""});
		open(false);
		// Each input fault gives its own message, and none of these attempts logs in, as the
		// loginStatus of 0 below shows.
		assertEquals("Email field empty, please try again.", tap("preLogin", "", "pw", false));
		assertEquals("Invalid email address, please try again.", tap("preLogin", "cat", "pw", false));
		assertEquals("Password field empty, please try again.", tap("preLogin", "cat@c.com", "", false));
		assertEquals("Invalid Username / Password. Please try again.", tap("preLogin", "cat@c.com", "bad", false));
		assertEquals("Password field empty, please try again.", tap("signup", "eve@e.com", "", ""));
		String sMismatch = "New password and confirmed new password don't match, please try again.";
		assertEquals(sMismatch, tap("signup", "eve@e.com", "a", "b"));
		assertEquals("A user with that Username already exists, please try again.", tap("signup", "dan@d.com", "a", "a"));
		assertEquals(0, Engine.loginStatus);
		assertNotNull(tap("preLogin", "cat@c.com", "pw", false));

		open(true);
		assertEquals("Invalid email address, please try again.", tap("editUser", "cat", "pw", "n", "n"));
		assertEquals("Current password field empty, please try again.", tap("editUser", "cat@c.com", "", "n", "n"));
		assertEquals(sMismatch, tap("editUser", "cat@c.com", "pw", "n", "m"));
		assertEquals("Incorrect password. Please try again.", tap("editUser", "cat@c.com", "bad", "n", "n"));
		assertEquals("A user with that Username already exists, please try again.", tap("editUser", "dan@d.com", "pw", "n", "n"));
		assertEquals(t.getCHexEncMD5Hash("pw"), Servers.users.get("cat@c.com")[0]);
		// Redirecting the edit URL to none.php makes the update fail with the connection message;
		// the password check above shows nothing was changed before this.
		Engine.accountEditURL = Engine.SERVER + "none.php?";
		assertEquals("Failed to update account details. Please check your connection and try again. If this problem persists"
				+ " please contact support@host.vendor.example.", tap("editUser", "cat@c.com", "pw", "n", "n"));

		// Done: no licence on the server closes; a licence found prompts the login, unless login is disabled
		done();
		assertTrue(closed());
		// Once cat has a licence key on the server, the next Done opens the login page instead of
		// closing.
		Servers.users.get("cat@c.com")[1] = "KEY-2";
		open(true);
		done();
		assertTrue(page().endsWith("/F1_2013/account_login.html"));
		assertTrue(t.isViewOnScreen(eViewType.eUIVIEW_ACCOUNT));
		// With login disabled, the same Done closes even though a licence exists.
		Engine.loginDisabled = true;
		done();
		assertTrue(closed());
	}
}
