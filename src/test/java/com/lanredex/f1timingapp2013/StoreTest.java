/*
 * Drives the app through Harness from a fresh install for each test, and checks the licence check,
 * the in-app store on both storefronts, the answers to the billing-support check and the restore
 * of purchases. The helpers share the static Engine state. items opens the store and returns its
 * spinner adapter, order places a Market order and waits on Engine.purchases, dialog reads and
 * dismisses the latest alert, and lastError reads the newest logged error. Every test but policies
 * starts the app first, because items and dialog read the running activity.
 */
package com.lanredex.f1timingapp2013;

import static com.google.android.vending.licensing.Policy.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.Policy;
import com.lanredex.common.licenseCheckerCallbackHandler;
import com.lanredex.common.licensing.ServerManagedPolicy;
import com.lanredex.common.licensing.StrictPolicy;
import com.lanredex.common.timing;
import com.lanredex.common.timing.eViewType;
import com.lanredex.host.Engine;
import com.lanredex.host.Harness;
import com.lanredex.host.Stores;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;

/** The event store through the Market and the Amazon Appstore, and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	static final String PASS = "f1app2013_0000_seasonpass";

	@Before
	public void setUp() {
		Harness.reset();
		// Harness.reset leaves passType at SEASONPASS; every test here runs with the in-app
		// starter pass type instead.
		Engine.passType = timing.eAppPassType.STARTERPASS_INAPP.ordinal();
		// Emptied so that lastError only sees errors logged by the current test.
		FlurryAgent.errors.clear();
	}

	static int restoreVer() {
		// Gives -1 while no restore has ever written the key. After the first start it should
		// equal Engine.purchaseRestoreVer, which is 1 by default.
		return timing.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("purchases_restore_ver", -1);
	}

	static BaseAdapter items() {
		// openEventStore takes the tab views off Engine.views and asks the root controller to show
		// the store; the 300 ms of looper time let the store's views and spinner build before the
		// adapter is read.
		Engine.openEventStore();
		Harness.run(300);
		return (BaseAdapter) ((Spinner) timing.getActivity().findViewById(R.id.item_choices)).getAdapter();
	}

	/** A test's order at the Market: paid (0) makes the pass owned, canceled or refunded takes it away. */
	static void order(int iState) {
		// Orders are checked against Engine.publicKey, so it is set to the Market's key before
		// each order; purchaseStates later swaps in a random key to show that an order signed with
		// another key is not taken.
		Engine.publicKey = Stores.sMarketKey;
		Stores.order(PASS, iState);
		// State 0 waits for the pass to appear, and any other state (1 canceled, 2 refunded) waits
		// for it to be gone; the assertion fails if 10 s pass first.
		owned(iState == 0);
	}

	/** Waits until the pass is owned (or not). */
	static void owned(boolean bOwned) {
		// until checks the condition every 50 ms of looper time, so 10000 ms gives at most 200
		// steps.
		assertTrue(Harness.until(() -> Engine.purchases.contains(PASS) == bOwned, 10000));
	}

	static String lastError() {
		// Element 1 of the newest entry is the message; this throws if nothing was logged.
		return FlurryAgent.errors.get(FlurryAgent.errors.size() - 1)[1];
	}

	/** The latest dialog's title and message; OK dismisses it. */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String s = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		// OK is pressed so that the next dialog call sees a newer alert, and the 100 ms let the
		// dismissal reach the app.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.run(100);
		return s;
	}

	@Test
	public void googleStore() {
		// Without the licensing service the check answers RETRY. That leaves piracyFlag at 0, so
		// the race view is allowed.
		Harness.bLicensingService = false;
		timing t = Harness.startAgreed();
		// no licensing service: RETRY, the race view opens
		assertTrue(Harness.until(() -> Engine.views.contains(eViewType.eUIVIEW_RACE), 3000));
		assertEquals(0, Engine.piracyFlag);
		assertEquals("Invalid App license: " + RETRY + ". Service unavailable?", lastError());
		// first start: the purchases are restored
		assertEquals("Restoring transactions...", ShadowToast.getTextOfLatestToast());
		// The first start has run a restore and stored Engine.purchaseRestoreVer (1).
		assertEquals(1, restoreVer());

		BaseAdapter items = items();
		assertEquals("Season Pass", items.getItem(0));
		assertEquals("Audio Commentary", items.getItem(1));
		assertEquals("Live timing for every session of the 2013 season.", ((TextView) t.findViewById(R.id.prodDesc)).getText());
		assertTrue(t.findViewById(R.id.buy_button).isEnabled());
		// the buy page opens; the Market answers unpaid
		Harness.click(R.id.buy_button);
		// Buying hands off to the Market's billing activity; no order exists yet, so the pass
		// stays unowned for the whole 1000 ms.
		assertEquals("com.android.vending.billing.BUY", shadowOf(t).getNextStartedActivity().getAction());
		assertFalse(Harness.until(() -> Engine.purchases.contains(PASS), 1000));
		assertTrue(items.isEnabled(0));

		// a payment the test makes, signed by the Market
		order(0);
		// An owned item is disabled in the spinner so that it can't be bought twice.
		assertFalse(items.isEnabled(0));
		Harness.click(R.id.doneButton);
		assertEquals(View.GONE, t.findViewById(R.id.product_store_layout).getVisibility());
		assertFalse(Engine.views.contains(eViewType.eUIVIEW_EVENTSTORE));

		// the buy flagged a restore: the next start gets the purchase back from the Market
		Engine.purchases.clear();
		Harness.restart();
		assertTrue(Harness.until(() -> restoreVer() == 1, 3000));
		owned(true);
	}

	@Test
	public void amazonStore() {
		// Sets Build.BRAND to "amazon" for the next start, which takes the app to the Amazon
		// purchase observer and skips the licence check.
		Harness.bAmazonDevice = true;
		timing t = Harness.startAgreed();
		// no licence check: the race view opens
		assertTrue(Harness.until(() -> Engine.views.contains(eViewType.eUIVIEW_RACE), 3000));
		assertTrue(t.mAmazonTimingPurchaseObserver.isSetup());
		assertEquals(1, restoreVer());

		// unpaid: the purchase fails
		BaseAdapter items = items();
		assertTrue(t.findViewById(R.id.buy_button).isEnabled());
		Harness.click(R.id.buy_button);
		Harness.run(300);
		assertTrue(Engine.purchases.isEmpty());
		assertFalse(t.mAmazonTimingPurchaseObserver.isPurchaseInProgress());

		// a payment the store took: the purchase succeeds
		Stores.order(PASS, 0);
		Harness.click(R.id.buy_button);
		owned(true);
		assertFalse(items.isEnabled(0));

		// the buy flagged a restore: the next start gets the purchase back through item data
		Engine.purchases.clear();
		Harness.restart();
		assertTrue(Harness.until(() -> restoreVer() == 1, 3000));
		owned(true);
	}

	@Test
	public void licenceRefused() {
		// Harness.reset turns the licensing service on, and it answers NOT_LICENSED.
		// setPiracyFlag(1) then removes the race view and posts the Invalid License dialog.
		timing t = Harness.startAgreed();
		assertTrue(Harness.until(() -> Engine.piracyFlag == 1, 3000));
		Harness.run(500);
		assertFalse(Engine.views.contains(eViewType.eUIVIEW_RACE));
		assertTrue(dialog().startsWith("Invalid License"));
		assertEquals("Invalid App license detected, policy reason: " + NOT_LICENSED, lastError());

		// each branch of the callback
		licenseCheckerCallbackHandler h = new licenseCheckerCallbackHandler();
		h.dontAllow(RETRY);
		assertEquals(1, Engine.piracyFlag);
		assertEquals("Invalid App license: " + RETRY + ". Service unavailable?", lastError());
		h.allow(LICENSED);
		assertEquals(0, Engine.piracyFlag);
		h.dontAllow(NOT_LICENSED);
		assertEquals(1, Engine.piracyFlag);
		h.applicationError(3);
		assertEquals("License checking application error: 3. This needs fixing!", lastError());
		// Once the activity is finishing, the handler's calls change nothing: the flag stays 1
		// after allow, and applicationError logs no new error.
		t.finish();
		int iErrors = FlurryAgent.errors.size();
		h.allow(LICENSED);
		h.applicationError(5);
		assertEquals(1, Engine.piracyFlag);
		assertEquals(iErrors, FlurryAgent.errors.size());
	}

	@Test
	public void billingSupportAnswers() {
		Harness.bLicensingService = false;
		timing t = Harness.startAgreed();
		String[] answers = {"Network not reachable: Unable to establish a connection with the Android Market.",
				"In-app billing is not available: Please check your country and user account are eligible for in-app purchases.",
				"Item unavailable: Please check you are running the latest version of the App or contact " + Engine.supportEmail + " for support.",
				"In-app billing not supported: Please check", "In-app billing not supported: Please check"};
		// i runs over the check's codes 2 to 6, and code i is matched with answers[i - 2]; codes 5
		// and 6 share one expected prefix.
		for (int i = 2; i <= 6; i++) {
			Stores.iBillingSupport = i;
			t.mBillingService.checkBillingSupported();
			Harness.run(300);
			String s = dialog();
			assertTrue(s, s.startsWith(answers[i - 2]));
		}
		items();
		// After an unsupported answer the store keeps its buy button disabled.
		assertFalse(t.findViewById(R.id.buy_button).isEnabled());
	}

	@Test
	public void noMarket() {
		Application c = RuntimeEnvironment.getApplication();
		// The Market's billing service can't be bound, so the app reports that it can't connect.
		shadowOf(c).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		// a debug build
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Harness.bLicensingService = false;
		timing t = Harness.startAgreed();
		assertTrue(dialog().startsWith("Can't connect to the Market"));
		// the debug skus find their names
		BaseAdapter items = items();
		assertEquals("Test: purchased", items.getItem(2));
		assertEquals("Test: item unavailable", items.getItem(5));
		assertFalse(t.findViewById(R.id.buy_button).isEnabled());
	}

	@Test
	public void purchaseStates() throws Exception {
		Harness.startAgreed();
		BaseAdapter items = items();
		order(0);
		assertFalse(items.isEnabled(0));
		assertTrue(items.isEnabled(1));
		// The drop-down row of an owned item is disabled as well, not only the adapter's entry.
		assertFalse(items.getDropDownView(0, null, new Spinner(timing.getActivity())).isEnabled());
		// A canceled order (1) takes the pass away and makes it buyable again; a refund (2) is
		// then checked after a fresh purchase.
		order(1);
		assertTrue(items.isEnabled(0));
		order(0);
		order(2);

		// signed with another key: ignored
		String sKey = Engine.publicKey;
		// A new RSA key, Base64 encoded with DEFAULT flags (0), matches no signature the Market
		// makes, so the order is dropped.
		Engine.publicKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), 0);
		Stores.order(PASS, 0);
		assertFalse(Harness.until(() -> Engine.purchases.contains(PASS), 1000));
		Engine.publicKey = sKey;

		// the same restore version: no restore; a new one clears the engine's purchases and restores
		Engine.purchases.add("stale");
		Harness.restart();
		// With the stored version still equal to purchaseRestoreVer no restore runs, and the stale
		// entry survives the restart.
		assertEquals("[stale]", Engine.purchases.toString());
		// A higher version makes the next start clear Engine.purchases and restore from the
		// Market, which leaves only the pass.
		Engine.purchaseRestoreVer = 2;
		Harness.restart();
		assertTrue(Harness.until(() -> restoreVer() == 2, 3000));
		owned(true);
		assertEquals("[" + PASS + "]", Engine.purchases.toString());
	}

	@Test
	public void policies() {
		Policy p = new StrictPolicy();
		// StrictPolicy allows access only while the latest answer is LICENSED; RETRY and
		// NOT_LICENSED both deny.
		assertFalse(p.allowAccess());
		p.processServerResponse(LICENSED, null);
		assertTrue(p.allowAccess());
		p.processServerResponse(RETRY, null);
		assertFalse(p.allowAccess());
		p.processServerResponse(LICENSED, null);
		p.processServerResponse(NOT_LICENSED, null);
		assertFalse(p.allowAccess());

		// the last licensed or unlicensed answer decides, kept for the next start of this device
		Context c = RuntimeEnvironment.getApplication();
		AESObfuscator o = new AESObfuscator(Engine.salt, c.getPackageName(), "device");
		p = new ServerManagedPolicy(c, o);
		// A RETRY with no earlier licensed answer denies, but a RETRY after LICENSED keeps access.
		p.processServerResponse(RETRY, null);
		assertFalse(p.allowAccess());
		p.processServerResponse(LICENSED, null);
		p.processServerResponse(RETRY, null);
		assertTrue(p.allowAccess());
		assertTrue(new ServerManagedPolicy(c, o).allowAccess());
		assertFalse(new ServerManagedPolicy(c, new AESObfuscator(Engine.salt, c.getPackageName(), "other")).allowAccess());
		p.processServerResponse(NOT_LICENSED, null);
		p.processServerResponse(RETRY, null);
		assertFalse(p.allowAccess());
	}
}
