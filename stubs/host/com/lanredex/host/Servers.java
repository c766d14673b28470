package com.lanredex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins for the outside world's servers: the vendor's account and registration server (HTTP on
 * 127.0.0.1:80, named host.vendor.example by stubs/host/hosts) and Google's push service, with the
 * Google services package that carries it.
 */
public class Servers {
	/** Accounts: user name to {MD5 password, licence key}. */
	public static final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
	/** Device records (device id to registration id) and push preferences (device id to mask). */
	public static final Map<String, String> devices = new ConcurrentHashMap<String, String>(),
			pushPrefs = new ConcurrentHashMap<String, String>();
	static final String GSF = "com.google.android.gsf", C2DM = "com.google.android.c2dm.";
	private static boolean bListening;

	/** Puts the servers and the Google services package in place for a start. */
	static void install() {
		if (!bListening) {
			// one server a JVM; each Robolectric sandbox hands it its own handler
			try {
				HttpServer server = (HttpServer) System.getProperties().get(Servers.class.getName());
				if (server == null) {
					server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
					server.start();
					System.getProperties().put(Servers.class.getName(), server);
				} else {
					server.removeContext("/");
				}
				server.createContext("/", Servers::answer);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			bListening = true;
		}
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = GSF;
		gsf.requestedPermissions = new String[] {C2DM + "permission.SEND"};
		gsf.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
		shadowOf(Harness.app().getPackageManager()).installPackage(gsf);
	}

	static void answer(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String sQuery = x.getRequestURI().getRawQuery();
		for (String s : (sQuery + "&" + new String(x.getRequestBody().readAllBytes(), "UTF-8")).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				p.put(s.substring(0, i), s.substring(i + 1));
			}
		}
		String sPath = x.getRequestURI().getPath(), sUser = p.getOrDefault("username", ""), sNew = p.get("newusername");
		String[] user = users.get(sUser), old = users.get(p.getOrDefault("oldusername", ""));
		String sAnswer;
		int iCode = 200;
		if (sPath.endsWith("/checklogin.php")) {
			sAnswer = user != null && user[0].equals(p.get("password")) ? "passed=1 license=\"" + user[1] + "\"" : "passed=0";
		} else if (sPath.endsWith("/signup.php")) {
			sAnswer = users.putIfAbsent(sUser, new String[] {p.get("password"), ""}) == null ? "passed=1" : "Error: Duplicate entry";
		} else if (sPath.endsWith("/editaccount.php")) {
			if (old == null || !old[0].equals(p.get("oldpassword"))) {
				sAnswer = "wrongpassword";
			} else if (!sNew.equals(p.get("oldusername")) && users.containsKey(sNew)) {
				sAnswer = "Error: Duplicate entry";
			} else {
				users.remove(p.get("oldusername"));
				users.put(sNew, new String[] {p.get("newpassword"), old[1]});
				sAnswer = "success=1";
			}
		} else if (sPath.endsWith("/checklicenceexists.php")) {
			sAnswer = "exists=" + (user != null && user[1].length() != 0 ? 1 : 0);
		} else if (sPath.endsWith("/registerdevice.php") && p.getOrDefault("dev_reg_id", "").length() != 0) {
			devices.put(p.get("uid"), p.get("dev_reg_id"));
			sAnswer = "success=1";
		} else if (sPath.endsWith("/pushpref.php")) {
			pushPrefs.put(p.get("uid"), p.get("opt"));
			sAnswer = "done";
		} else {
			iCode = sPath.endsWith("/registerdevice.php") ? 400 : 404;
			sAnswer = "Error";
		}
		byte[] b = sAnswer.getBytes("UTF-8");
		x.sendResponseHeaders(iCode, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Answers the push requests the app started and runs the push service its receiver starts. */
	static void runStartedServices() {
		ShadowApplication shadowApp = shadowOf(Harness.app());
		Intent i;
		// Robolectric also lists the services that were bound; those are served by their binders
		while ((i = shadowApp.getNextStartedService()) != null) {
			if ((C2DM + "intent.REGISTER").equals(i.getAction())) {
				String sApp = ((PendingIntent) i.getParcelableExtra("app")).getCreatorPackage();
				deliver(new Intent(C2DM + "intent.REGISTRATION").putExtra("registration_id",
						"APA91:" + sApp + ":" + i.getStringExtra("sender")));
			} else if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".GCMIntentService")) {
				try {
					ServiceController<? extends Service> service = Robolectric.buildService(
							Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create();
					ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent", ClassParameter.from(Intent.class, i));
					service.destroy();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** A push message from the app's server, through Google's push service. */
	public static void send(String sMessage, String sURL) {
		deliver(new Intent(C2DM + "intent.RECEIVE").putExtra("message", sMessage).putExtra("url", sURL));
	}

	/** Google's push service drops the app's registration. */
	public static void unregister() {
		deliver(new Intent(C2DM + "intent.REGISTRATION").putExtra("unregistered", Harness.app().getPackageName()));
	}

	/**
	 * Google's services package broadcasts to the app's push receiver; it is handed to the receiver
	 * here, as Robolectric would hand it the sender's context.
	 */
	static void deliver(Intent intent) {
		Application app = Harness.app();
		PackageManager pm = app.getPackageManager();
		intent.addCategory(app.getPackageName()).setPackage(app.getPackageName());
		for (ResolveInfo r : pm.queryBroadcastReceivers(intent, 0)) {
			// the receiver's permission is one the sender must hold
			if (r.activityInfo.permission == null || pm.checkPermission(r.activityInfo.permission, GSF) == PackageManager.PERMISSION_GRANTED) {
				try {
					((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
