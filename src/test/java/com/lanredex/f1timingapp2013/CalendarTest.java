package com.lanredex.f1timingapp2013;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;

import com.lanredex.common.glRootViewController;
import com.lanredex.common.timing;
import com.lanredex.host.Engine;
import com.lanredex.host.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Race events exported to, updated in and removed from the device's calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	static final String N = Engine.ownerNote;

	@Before
	public void setUp() {
		Harness.reset();
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The latest dialog: title, message and list items. */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String s = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		Adapter a = d.getListView() == null ? null : d.getListView().getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			s += " [" + a.getItem(i) + "]";
		}
		return s;
	}

	/** OK on the latest dialog. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.run(200);
	}

	/** A calendar picked in the selection dialog. */
	static void pick(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		Harness.run(200);
	}

	/** The device's events, a line each: calendar, title, note, location, zones, start and end. */
	static String events() {
		String s = "";
		Cursor c = resolver().query(EVENTS, null, null, null, "_id");
		while (c.moveToNext()) {
			for (int i = 1; i < c.getColumnCount(); i++) {
				s += c.getString(i) + (i < c.getColumnCount() - 1 ? "," : "\n");
			}
		}
		c.close();
		return s;
	}

	/** A link of the info page: a call of its infobase bridge. */
	static void page(Object page, String sCall, String... args) {
		ReflectionHelpers.callInstanceMethod(page, sCall,
				args.length == 0 ? new ClassParameter[0] : new ClassParameter[] {ClassParameter.from(String.class, args[0])});
		Harness.run(200);
	}

	@Test
	public void exportUpdateAndRemoveFromTheInfoPage() {
		timing t = Harness.startAgreed();
		// the Info tab of the engine's nav bar; its page calls the infobase bridge
		((View) glRootViewController.glView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				Engine.backingWidth * 3 / 8f, Engine.backingHeight - 1, 0));
		Harness.run(1000);
		Object page = shadowOf((WebView) t.findViewById(R.id.webViewInfo)).getJavascriptInterface("infobase");

		page(page, "exportCalendarEvent", "2");
		assertEquals("Calendar: Add Malaysian Grand Prix to your calendar?", dialog());
		ok();
		pick(0);
		assertEquals("1,Malaysian Grand Prix," + N + ",Sepang,GMT+08:00,GMT+08:00,1364108400000,1364115600000\n", events());

		page(page, "exportCalendarEvents");
		assertEquals("Calendar: Add all races of the season to your calendar?", dialog());
		ok();
		assertEquals(3, events().split("\n").length);

		Engine.races.get(0).dStart += 3600;
		Engine.races.get(2).sLocation = "Shanghai Circuit";
		page(page, "exportCalendarEvents");
		ok();
		assertEquals("1,Malaysian Grand Prix," + N + ",Sepang,GMT+08:00,GMT+08:00,1364108400000,1364115600000\n"
				+ "1,Australian Grand Prix," + N + ",Melbourne,GMT+11:00,GMT+11:00,1363503600000,1363510800000\n"
				+ "1,Chinese Grand Prix," + N + ",Shanghai Circuit,GMT+08:00,GMT+08:00,1365922800000,1365930000000\n",
				events());

		page(page, "removeExportedCalendarEvents");
		assertEquals("Calendar: Remove the exported races from your calendar?", dialog());
		ok();
		assertEquals("", events());
	}

	/** Only visible calendars are offered, a read-only one is refused, and the choice is kept for the next start. */
	@Test
	public void calendarChoice() {
		timing t = Harness.startAgreed();
		t.mCalendarModel.exportCalendarEvent("1");
		ok();
		assertEquals("Please select which calendar you'd like the App to use:-:  [Home] [Holidays]", dialog());
		pick(1);
		assertEquals("No Access: You do not have permission to write to this calendar. Please check your settings.", dialog());
		ok();
		assertEquals("", events());
		// the refused calendar was not taken: the next export asks again
		t.mCalendarModel.exportCalendarEvent("1");
		ok();
		pick(0);
		assertEquals(1, events().split("\n").length);

		// a new start removes from the calendar chosen before, without asking
		t = Harness.restart();
		t.mCalendarModel.removeExportedCalendarEvents();
		ok();
		assertEquals("", events());

		ContentValues v = new ContentValues();
		v.put("visible", 0);
		resolver().update(Uri.parse("content://com.android.calendar/calendars"), v, null, null);
		t = Harness.restart();
		t.mCalendarModel.exportCalendarEvents();
		ok();
		String sNone = "No calendars: No visible calendars could be found. Please check your calendar settings.";
		assertEquals(sNone, dialog());

		// a failing calendar query finds none
		SQLiteDatabase.openDatabase(t.getDatabasePath("calendar.db").getPath(), null, 0).execSQL("DROP TABLE calendars");
		t = Harness.restart();
		t.mCalendarModel.exportCalendarEvents();
		ok();
		assertEquals(sNone, dialog());
	}

	/** As the engine calls them: zones from GMT offsets, updates only where the event differs, removal by note. */
	@Test
	public void eventRules() {
		timing t = Harness.startAgreed();
		t.promptForCalendarSelectionIfNeedsBe();
		pick(0);
		t.exportEventWithInfo("Race A", N, "North", 11, 1000.5, 60);
		t.exportEventWithInfo("Race B", N, "West", -5, 2000, 60);
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", "Race A");
		v.put("description", "Dentist");
		resolver().insert(EVENTS, v);
		int[] iFound = {0};
		assertEquals(0, t.checkAndUpdateExistingEventWithInfo("Race B", N, "West", -5, 2000, 60, iFound));
		assertEquals(1, iFound[0]);
		assertEquals(1, t.checkAndUpdateExistingEventWithInfo("Race B", N, "West", 3, 2000, 60, iFound));
		assertEquals(1, t.checkAndUpdateExistingEventWithInfo("Race A", N, "South", 11, 1000.5, 90, iFound));
		assertEquals(0, t.checkAndUpdateExistingEventWithInfo("Race C", N, "West", -5, 2000, 60, iFound));
		assertEquals(0, iFound[0]);
		assertEquals("1,Race A," + N + ",South,GMT+11:00,GMT+11:00,1000500,1090500\n"
				+ "1,Race B," + N + ",West,GMT+03:00,GMT+03:00,2000000,2060000\n"
				+ "1,Race A,Dentist,null,null,null,null,null\n", events());

		assertEquals(2, t.removeCalendarEvents(N));
		assertEquals("1,Race A,Dentist,null,null,null,null,null\n", events());
	}
}
