package com.lanredex.f1timingapp2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.lanredex.common.GCMDeviceRegistrar;
import com.lanredex.common.timing;
import com.lanredex.host.Engine;
import com.lanredex.host.Harness;
import com.lanredex.host.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Push registration, its record on the server, preferences and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String ID = "APA91:com.lanredex.f1timingapp2013:", URL = "http://www.formula1.com/news/1.html";

	/** The first start's registration: the sender ID is stored only once the push service has run. */
	timing registered() {
		Harness.reset();
		timing t = Harness.startAgreed();
		assertTrue(Harness.until(() -> GCMRegistrar.isRegisteredOnServer(t), 20000));
		assertEquals(ID, Servers.devices.get(Engine.deviceID));
		return t;
	}

	ShadowNotificationManager notes(timing t) {
		return shadowOf((NotificationManager) t.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Records a registration id with the server; the status the app broadcasts. */
	int record(timing t, String sID) {
		shadowOf(t.getApplication()).clearBroadcastIntents();
		GCMDeviceRegistrar.registerPushTokenWithServer(t, sID);
		assertTrue(Harness.until(() -> !shadowOf(t.getApplication()).getBroadcastIntents().isEmpty(), 20000));
		return shadowOf(t.getApplication()).getBroadcastIntents().get(0).getIntExtra(GCMDeviceRegistrar.STATUS_EXTRA, 0);
	}

	@Test
	public void registrationPrefsMessagesAndSenderIDs() throws Exception {
		timing t = registered();
		assertEquals(ID, Engine.pushToken);
		assertEquals("YOUR_F1_GCM_SENDER_ID", GCMDeviceRegistrar.getGCMSenderID(t));

		// the next start reports changed preferences and does not record the known id again
		Servers.devices.clear();
		Engine.pushMask = 5;
		timing t2 = Harness.restart();
		assertTrue(Harness.until(() -> GCMDeviceRegistrar.getPushPrefMask(t2) == 5, 20000));
		assertEquals("5", Servers.pushPrefs.get(Engine.deviceID));
		assertTrue(Servers.devices.isEmpty());
		assertEquals(ID, Engine.pushToken);

		Servers.send("Lights out", URL);
		Harness.run(300);
		assertEquals(0, notes(t2).size());
		Harness.controller.pause().stop();
		Servers.send("Lights out", URL);
		Harness.run(300);
		Notification n = notes(t2).getNotification(0);
		assertEquals("F1 Timing App 2013", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Lights out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(f1timing.class.getName(), open.getComponent().getClassName());
		assertEquals(URL, open.getStringExtra("push_url"));

		new com.lanredex.f1timingapp2013.basic.GCMIntentService();
		assertEquals("YOUR_F1_GCM_SENDER_ID", GCMDeviceRegistrar.getGCMSenderID(t2));
		new com.lanredex.v8timingapp2013.GCMIntentService();
		assertEquals("YOUR_V8_GCM_SENDER_ID", GCMDeviceRegistrar.getGCMSenderID(t2));
		new com.lanredex.v8timingapp2013.basic.GCMIntentService();
		assertEquals("YOUR_V8_GCM_SENDER_ID", GCMDeviceRegistrar.getGCMSenderID(t2));
		new com.lanredex.f1timingapp2013.GCMIntentService();
		assertEquals("YOUR_F1_GCM_SENDER_ID", GCMDeviceRegistrar.getGCMSenderID(t2));
	}

	@Test
	public void recordStatusesOnServerFlagAndNotificationExtras() throws Exception {
		timing t = registered();
		String sRecordURL = Engine.regRecordURL;
		GCMRegistrar.setRegisteredOnServer(t, false);
		assertEquals(GCMDeviceRegistrar.REGISTERED_STATUS, record(t, "id-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(t));
		GCMRegistrar.setRegisteredOnServer(t, false);
		// a refused record (HTTP 400) is an auth error
		assertEquals(GCMDeviceRegistrar.AUTH_ERROR_STATUS, record(t, ""));
		Engine.regRecordURL = Engine.SERVER + "pushpref.php";
		assertEquals(GCMDeviceRegistrar.ERROR_STATUS, record(t, "id-2"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(t));
		assertEquals("id-1", Servers.devices.get(Engine.deviceID));

		// a flag past its lifespan does not hold: the next start records the known id again
		Engine.regRecordURL = sRecordURL;
		GCMRegistrar.setRegisterOnServerLifespan(t, -1);
		GCMRegistrar.setRegisteredOnServer(t, true);
		assertFalse(GCMRegistrar.isRegisteredOnServer(t));
		timing t2 = Harness.restart();
		assertTrue(Harness.until(() -> GCMRegistrar.isRegisteredOnServer(t2), 20000));
		assertEquals(ID, Servers.devices.get(Engine.deviceID));

		Servers.unregister();
		Harness.run(300);
		assertFalse(GCMRegistrar.isRegisteredOnServer(t2));
		assertEquals("", GCMRegistrar.getRegistrationId(t2));

		// with the app stopped: no message, no notification; an empty url opens the app without one
		Harness.controller.pause().stop();
		Servers.send(null, URL);
		Harness.run(300);
		assertEquals(0, notes(t2).size());
		Servers.send("Pit stop", "");
		Harness.run(300);
		Intent open = shadowOf(notes(t2).getNotification(0).contentIntent).getSavedIntent();
		assertFalse(open.hasExtra("push_url"));
		// in a debug build with no activity (a new process): a notification, no toast
		ReflectionHelpers.setStaticField(timing.class, "timingActivity", null);
		timing.myDebugOn = true;
		Servers.send("Box", URL);
		Harness.run(300);
		assertEquals("Box", notes(t2).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
