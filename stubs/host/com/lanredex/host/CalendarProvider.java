/*
 * Serves the calendars and events tables from one SQLite database; the uri's first path segment
 * names the table, and onCreate seeds three calendars.
 */
package com.lanredex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Stand-in for the device's calendar provider (com.android.calendar): calendars and events in SQLite. */
public class CalendarProvider extends ContentProvider {
	SQLiteDatabase db;

	/** Puts it in place; a new device has a visible writable, a visible read-only and a hidden calendar. */
	static void install() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
	}

	@Override public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
			@Override public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
						+ " calendar_access_level INTEGER, visible INTEGER)");
				d.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
						+ " eventLocation TEXT, eventTimezone TEXT, eventEndTimezone TEXT, dtstart INTEGER, dtend INTEGER)");
				for (Object[] row : new Object[][] {{"home", "Home", 700, 1}, {"holidays", "Holidays", 200, 1}, {"old", "Old", 700, 0}}) {
					d.execSQL("INSERT INTO calendars (name, calendar_displayName, calendar_access_level, visible) VALUES (?,?,?,?)", row);
				}
			}
			@Override public void onUpgrade(SQLiteDatabase d, int iOld, int iNew) { }
		}.getWritableDatabase();
		return true;
	}

	@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sOrder) {
		// Unlike the Android calendar provider, a uri ending in an id does not narrow the query to
		// that row; only the selection filters.
		return db.query(uri.getPathSegments().get(0), cols, sel, args, null, null, sOrder);
	}

	@Override public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override public int update(Uri uri, ContentValues values, String sel, String[] args) {
		return change(uri, values, sel, args);
	}

	@Override public int delete(Uri uri, String sel, String[] args) {
		return change(uri, null, sel, args);
	}

	/** Updates (or, without values, deletes) the table's rows; a uri ending in an id picks that row. */
	int change(Uri uri, ContentValues values, String sel, String[] args) {
		if (uri.getPathSegments().size() > 1) {
			sel = "_id=?";
			args = new String[] {uri.getLastPathSegment()};
		}
		String sTable = uri.getPathSegments().get(0);
		return values == null ? db.delete(sTable, sel, args) : db.update(sTable, values, sel, args);
	}

	@Override public String getType(Uri uri) {
		// The Android calendar provider gives MIME types here; this gives null for every uri.
		return null;
	}
}
