/*
 * Lists the device's visible calendars through the Android calendar content provider, lets the
 * user pick a writable one, and inserts, updates or deletes events in it. The public entry points
 * first check the API level, then hand control to native confirm routines. Events are matched by
 * an exact description string, and updates also match on title. The constructor fills m_calendars
 * and reads the stored calendar ID. The selection dialog sets m_iCalendarIDToUse and saves it to
 * SharedPreferences. Exports use only the session choice, while updates and removals fall back to
 * the stored ID.
 */
package com.lanredex.common;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The annotation only silences API-level lint for the CalendarContract members; at runtime the
 * version is checked in checkForCalendarSupport.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class calendarModel
{
	// The projection for calendar look-ups. These are fixed ID's which just
	// correspond to the required return values
	private static final int PROJECTION_ID_INDEX = 0;
	private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
	private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
	private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
	/**
	 * Queries go through these raw provider URIs, while insert, update and delete use
	 * CalendarContract.Events.CONTENT_URI.
	 */
	static private final Uri CALENDAR_URI = Uri	.parse("content://com.android.calendar/calendars");
	static private final Uri CALENDAR_EVENTS_URI = Uri.parse("content://com.android.calendar/events");
	/**
	 * Columns are read back by name through getColumnIndex, so their order here does not matter.
	 */
	static private final String CAL_LOOKUP_FIELDS[] = new String[]{
	CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
	CalendarContract.Calendars._ID,
	CalendarContract.Calendars.NAME,
	CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
	CalendarContract.Calendars.VISIBLE
	};
	
	/**
	 * The ID and description are enough to match an event by owner note and build its delete URI.
	 */
	static private final String EVENT_REMOVE_LOOKUP_FIELDS[] = new String[]{
	CalendarContract.Events._ID,
	CalendarContract.Events.DESCRIPTION
	};
	
	/**
	 * These are the stored values that checkAndUpdateExistingEventWithInfo compares against the
	 * new ones before it writes.
	 */
	static private final String EVENT_UPDATE_LOOKUP_FIELDS[] = new String[]{
	CalendarContract.Events._ID,
	CalendarContract.Events.TITLE,
	CalendarContract.Events.DESCRIPTION,
	CalendarContract.Events.EVENT_LOCATION,
	CalendarContract.Events.EVENT_TIMEZONE,
	CalendarContract.Events.DTSTART,
	CalendarContract.Events.DTEND
	};
	
	/**
	 * Holds the visible calendars in provider order, so list position, m_iLookupIndex and dialog
	 * row position are all the same number.
	 */
	List<calendarDescriptor> m_calendars = new ArrayList<calendarDescriptor>(); 
	/**
	 * -1 until the user picks a writable calendar in the selection dialog during this session.
	 */
	private int m_iCalendarIDToUse = -1;
	/**
	 * The ID saved by an earlier selection, read once at construction; -1 if none was ever stored.
	 */
	private int m_iLastCalendarIDToUse = -1;

	
	
    
	/**
	 * Reads the stored ID first, then loads the calendar list; the session choice stays -1 until
	 * the dialog is used.
	 */
	calendarModel()
	{
      m_iLastCalendarIDToUse = getLastUsedCalendarID();
      setCalendars();
	}
	
	/**
	 * Uses the same preferences file and key that getLastUsedCalendarID reads; commit writes
	 * synchronously.
	 */
	private void setLastUsedCalendarID(int iID)
	{
		timing t = timing.getActivity();
	    SharedPreferences settings = t.getSharedPreferences( t.getTimingStem()+"Settings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("LastUsedCalendarID", iID );
	    editor.commit();
	}
	
	private int getLastUsedCalendarID()
	{
		timing t = timing.getActivity();
	    SharedPreferences settings = t.getSharedPreferences( t.getTimingStem()+"Settings", Context.MODE_PRIVATE);
	    return settings.getInt("LastUsedCalendarID",-1);
	}
	
	/**
	 * Returns true only for contributor, root, owner or editor access levels. Any other level, a
	 * missing row or a query failure returns false.
	 */
	private boolean isCalendarWritable(int iCalID)
	{
        boolean bRetVal = false;
        Cursor calCursor = null;
		try
		{
			
            timing t = timing.getActivity();
	        calCursor = t.getContentResolver()
	      	.query(CALENDAR_URI,
			CAL_LOOKUP_FIELDS,
			CalendarContract.Calendars._ID + "=" + iCalID,
			null, 
			null);
	        // If no row matches, moveToFirst returns false and getInt throws, so the catch block
	        // yields false.
	        calCursor.moveToFirst();
	        int iCalAccessLevel = calCursor.getInt(calCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL));
	        calCursor.close();
	        switch(iCalAccessLevel)
	        {
		        case CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR:
		        case CalendarContract.Calendars.CAL_ACCESS_ROOT:
		        case CalendarContract.Calendars.CAL_ACCESS_OWNER:
		        case CalendarContract.Calendars.CAL_ACCESS_EDITOR:
		        	bRetVal = true;
		        
	        }
	        
		}
        catch (Exception ex)
		{
        	timing.myDebug("Failed to check calendar permission: "+ex.getMessage(),true);
        	if (calCursor != null)
        		calCursor.close();
		}
		return bRetVal;
	}
	
	private void setCalendars()
	{
		// Clearing first keeps repeated calls from adding duplicate entries.
		m_calendars.clear();
		if (checkForCalendarSupport(false))
		{
	        timing t = timing.getActivity();
	        Cursor cursor = null;
	        try
	        {
		        cursor = t.getContentResolver()
		      	.query(CALENDAR_URI,
		      	CAL_LOOKUP_FIELDS,
		        	null, // no selection
		        	null, // no selection args
		        	null); // no sort order
		    	
		        // i counts only the visible calendars, so hidden ones leave no gaps in the lookup
		        // indexes.
		        int i=0;
		        if (cursor.getCount() > 0)
		        {
		        	while (cursor.moveToNext())
		        	{
		        		// Get only visible calendars
		        		boolean bIsVisible = !cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE)).equals("0");
		        		// Only the string "0" hides a calendar; any other VISIBLE value counts as
		        		// visible.
		        		if (bIsVisible)
		        		{
		        			calendarDescriptor d = new calendarDescriptor();
		        			d.m_iLookupIndex = i;
				    		String sCalID = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
				    		d.m_iCalID = Integer.parseInt(sCalID);
				    		d.m_sName=cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.NAME));
				    		d.m_sDisplayName=cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
				    		// i always equals the current size here, so this appends.
				    		m_calendars.add(i,d);
				    		i++;
		        		}
		        	}
		        }
		        
		        cursor.close();
	        }
	        catch (Exception ex)
	        {
	        	timing.myDebug("Failed to retrieve calendars,  error: "+ ex.getMessage(),true);	
	        	if (cursor != null)
	        		cursor.close();
	        }
		}
	}
	
	/**
	 * Builds a custom GMT ID from whole hours: 2 becomes "GMT+2", and -5 becomes "GMT-5" because
	 * the negative number carries its own sign.
	 */
	private TimeZone getTimeZoneFromGMTOffset(int iGMTOffset)
	{
		String sTimeOffset="GMT";
    	if (iGMTOffset>0)
		{
			sTimeOffset += "+"+iGMTOffset;
		}
		else
		{
			sTimeOffset += iGMTOffset;
		}
		return TimeZone.getTimeZone(sTimeOffset);
	}
	
	public void exportCalendarEvent(String sRaceID)
	{
		if (checkForCalendarSupport(true))
		{
            // The race ID is 1-based: "3" becomes index 2. A non-numeric ID throws
            // NumberFormatException.
            int iRaceIndex = Integer.parseInt(sRaceID)-1;
			exportCCalendarEventConfirm(iRaceIndex);
		}
	}
	
	public void exportCalendarEvents()
	{
		if (checkForCalendarSupport(true))
		{
			exportCCalendarEventsConfirm();			
		}
	}
	
	public void removeExportedCalendarEvents()
	{
		if (checkForCalendarSupport(true))
		{
			removeCCalendarEventsConfirm();			
		}
	}
	
	/**
	 * Inserts one event and returns 1 whatever insert returns. dStartDate is in seconds and
	 * iSessionLength is added in seconds: 1000.5 and 3600 give DTSTART 1000500 and DTEND 4600500
	 * ms.
	 */
	public int exportEventWithInfo(String sTitle, String sOwnerNote, String sLocation, int iGMTOffset,double dStartDate,int iSessionLength)
	{
	
		timing t = timing.getActivity();
        long lStartMillis = (long)(1000.0*dStartDate);
        long lEndMillis   = (long)(1000.0*(iSessionLength+dStartDate));
            ContentResolver cr = t.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, sTitle);
            values.put(CalendarContract.Events.DTSTART, lStartMillis);
            values.put(CalendarContract.Events.DTEND, lEndMillis);
            values.put(CalendarContract.Events.DESCRIPTION, sOwnerNote);
            values.put(CalendarContract.Events.EVENT_LOCATION, sLocation);
            // Only the session choice is used here, not the stored fallback, so callers need a
            // calendar selected first.
            values.put(CalendarContract.Events.CALENDAR_ID, m_iCalendarIDToUse);
            		TimeZone timeZone = getTimeZoneFromGMTOffset(iGMTOffset);
            		values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            		values.put(CalendarContract.Events.EVENT_END_TIMEZONE, timeZone.getID());
            
            cr.insert(CalendarContract.Events.CONTENT_URI, values);
        return 1;
		
	}
	
	
	/**
	 * Finds the first event in the calendar whose description and title both match, then writes
	 * only the fields that differ. iEventFound[0] is set to 1 when such an event exists. Returns 1
	 * if an update was sent, else 0. sNewTitle and sNewLocation must not be null, because equals
	 * is called on them.
	 */
	public int checkAndUpdateExistingEventWithInfo(
			String sNewTitle,
			String sOwnerNote,
			String sNewLocation,
			int iNewGMTOffset,
			double dNewStartDate,
			int iNewSessionLength,
			int[] iEventFound){
	
		timing t = timing.getActivity();
		int iNumEventsUpdated = 0;
	    iEventFound[0] = 0;
		// Prefers this session's choice and falls back to the stored ID, so events from an earlier
		// session can still be found.
		int iCalendarIDToUse = (m_iCalendarIDToUse != -1 ? m_iCalendarIDToUse : m_iLastCalendarIDToUse);
        if (iCalendarIDToUse==-1)
        {
            // Do nothing.
        }
        else
        {
            // Run a query search
            
            	Cursor calCursor = t.getContentResolver()
          	      	.query(CALENDAR_EVENTS_URI,
          	      			EVENT_UPDATE_LOOKUP_FIELDS,
    		        	CalendarContract.Events.CALENDAR_ID+"="+iCalendarIDToUse,
    		        	null, // no selection args
    		        	null); // no sort order
    	    	
    	        if (calCursor.getCount() > 0)
    	        {
    	        	while (calCursor.moveToNext())
    	        	{
    		    		String sThisOwnerNote = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
    		    		// Events with no description are skipped, and the comparison is exact and
    		    		// case-sensitive.
    		    		if(sThisOwnerNote!=null && sThisOwnerNote.equals(sOwnerNote))
    		    		{
    				           String sEventTitle = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.TITLE));
    				           if (sNewTitle.equals(sEventTitle))
    			    		   {
    				        	    iEventFound[0] = 1;
		    		    		    ContentValues newEventInfo = new ContentValues();
    			        			
			    		    		long lEventStartMillis = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Events.DTSTART));
    				                // Uses the same seconds-to-ms conversion as
    				                // exportEventWithInfo, so an unchanged start produces an equal
    				                // value and no write.
    				                long lNewStartDateMillis = (long)(1000.0*dNewStartDate);
    				                if (lEventStartMillis != lNewStartDateMillis)
    				                {
    				                	newEventInfo.put(CalendarContract.Events.DTSTART, lNewStartDateMillis);
    				                }
    				            	
    			        			long lEventEndMillis = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Events.DTEND));
    				                long lNewEndDateMillis = (long)(1000.0*(iNewSessionLength+dNewStartDate));
    				                if (lEventEndMillis != lNewEndDateMillis)
    				                {
    				                	newEventInfo.put(CalendarContract.Events.DTEND, lNewEndDateMillis);
    				                }
    				            	
    			        			String sEventLoc = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
    			        			if (!sNewLocation.equals(sEventLoc))
    				                {	
    			        				newEventInfo.put(CalendarContract.Events.EVENT_LOCATION, sNewLocation);
    				                }
			                	
    			        			TimeZone newTimeZone = getTimeZoneFromGMTOffset(iNewGMTOffset);
    			        			String sCurTimeZone = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
			                    	// Both start and end time zones are replaced together,
			                    	// matching how the event was created.
			                    	if( !newTimeZone.getID().equals(sCurTimeZone))
			                    	{
					                	newEventInfo.put(CalendarContract.Events.EVENT_TIMEZONE, newTimeZone.getID());
					                	newEventInfo.put(CalendarContract.Events.EVENT_END_TIMEZONE, newTimeZone.getID());
    				                }
    				                		
			                    	
			                    	// An empty ContentValues means nothing changed, so no provider
			                    	// update happens and 0 is returned even though the event was
			                    	// found.
			                    	int iChanges = newEventInfo.size();
			        				if (iChanges>0)
			        				{
				        				String sEventID = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events._ID));
					    				long lEventID = Long.parseLong(sEventID);
					    			
					    				
					    				// now update the event
		    				            Uri eventUpdateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lEventID);
	    				                t.getContentResolver().update(eventUpdateUri, newEventInfo, null, null);
			                    		iNumEventsUpdated = 1;
			    				    }
		        				// Stops at the first event matching both note and title, whether
		        				// or not it was updated.
		        				break;
		        				
    			    		}
		        		}
		        	}
		        }
		        
		        calCursor.close();
	        }
        return iNumEventsUpdated;

	}
	
	/**
	 * Returns false below API 14, where CalendarContract is missing. With bThrowErrorDialog set it
	 * also shows a translated message.
	 */
	public boolean checkForCalendarSupport(boolean bThrowErrorDialog)
	{
		boolean bRet = true;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			bRet = false;
			if (bThrowErrorDialog)
			{
				String sMsg = timing.getActivity().getCTranslation("Sorry, calendar support is not available for this version of Android.");
				dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_ANDROID_GENERIC,"",sMsg,"","");
			}
		}
		
		return bRet;
	}
	
	/**
	 * Shows the dialog only when nothing has been picked this session; the stored ID is ignored.
	 * Returns true when the dialog was shown.
	 */
	public boolean promptForCalendarSelectionIfNeedsBe()
	{
		boolean bCalendarNeedsSelecting = (m_iCalendarIDToUse == -1);
		
		if (bCalendarNeedsSelecting)
		{
			createCalendarSelectDialog();			
		}
		
		return bCalendarNeedsSelecting;
	}
	
	
	/**
	 * Deletes every event in the selected calendar whose description equals sOwnerNote exactly,
	 * and returns the total rows deleted. Before a calendar is picked in this session it uses the
	 * stored one, as updates do.
	 */
	public int removeCalendarEvents(String sOwnerNote)
	{
		
		timing t = timing.getActivity();
		int iNumRemovedEvents = 0;
    		Cursor calCursor = t.getContentResolver()
  	      	.query(CALENDAR_EVENTS_URI,
  	      			EVENT_REMOVE_LOOKUP_FIELDS,
        		CalendarContract.Events.CALENDAR_ID+"="+(m_iCalendarIDToUse != -1 ? m_iCalendarIDToUse : m_iLastCalendarIDToUse),
        		null, // no selection args
        		null); // no sort order
	    	
	        if (calCursor.getCount() > 0)
	        {
	        	while (calCursor.moveToNext())
	        	{
		    		String sThisOwnerNote = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
		    		if(sThisOwnerNote!=null && sThisOwnerNote.equals(sOwnerNote))
		    		{
			    		String sEventID = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Events._ID));
			    		long lEventID = Long.parseLong(sEventID);
			    		Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lEventID);
			    		// Deleting by appended ID with no selection targets that one row; the
			    		// returned row count is added to the total.
			    		int iNumRows = t.getContentResolver().delete(deleteUri, null, null);
			    		iNumRemovedEvents += iNumRows; 
		    		}
	        	}
	        }
	        
	        calCursor.close();
			timing.myDebug("Successfully removed "+iNumRemovedEvents+" events.",false);
		
		return iNumRemovedEvents;
	}
	
	private List<long[]> getEventsIDsForCalendarPeriod()
	{
		List<long[]> eventIDs =new ArrayList<long[]>();
		return eventIDs;
	}
	
	
	
	
	
	
	
	
	/**
	 * One visible calendar: its position among the visible rows, provider ID, name and display
	 * name.
	 */
	private class calendarDescriptor 
	{
	    private int m_iLookupIndex;
	    private int m_iCalID;
	    private  String m_sName;
	    private  String m_sDisplayName;
	}
	
	

	 
	
	
	/**
	 * Linear search by lookup index; returns null when no entry has that index.
	 */
	private calendarDescriptor getCalendarDescriptorForLookupIndex(int iIndex)
	{
		calendarDescriptor d;
	    for (int i=0;i<m_calendars.size();i++)
		{
	    	d = m_calendars.get(i);
			if (d.m_iLookupIndex == iIndex) return d;
		}
		d = null;
		return d;
	}
	
	
	public void createCalendarSelectDialog()
    {
		
		
		timing t = timing.getActivity();
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(t);
		
		// With no visible calendars, an info dialog with a single OK button is shown instead of a
		// list.
		if (m_calendars.size() != 0)
		{
			
			builderSingle.setTitle(t.getCTranslation("Please select which calendar you'd like the App to use:-"));
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(t,android.R.layout.select_dialog_singlechoice);
			// Rows are added in m_calendars order, so a row's position equals its descriptor's
			// lookup index.
			for (int i = 0; i<m_calendars.size(); i++) arrayAdapter.add(m_calendars.get(i).m_sDisplayName);
			
			builderSingle.setNegativeButton(t.getCTranslation("Cancel"), new DialogInterface.OnClickListener() 
			{
			           public void onClick(DialogInterface dialog, int which) 
			           {
			        	   dialog.dismiss();
			           }
			});
			
	        
			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() { 
			           public void onClick(DialogInterface dialog, int which) { 
	        			   timing t = timing.getActivity();
			        	   // which is the tapped row position, which maps back to the descriptor
			        	   // through its lookup index.
			        	   calendarDescriptor d = getCalendarDescriptorForLookupIndex(which);
			        	   // An unwritable choice only shows a message; the previous selection and
			        	   // stored ID stay unchanged.
			        	   if (!isCalendarWritable(d.m_iCalID))
			        	   {
			        		   dialogHandler.showNewDialog(dialogHandler.eDialogType.eDIALOG_ANDROID_GENERIC,
	       		                t.getCTranslation("No Access"),
	       		                t.getCTranslation("You do not have permission to write to this calendar. Please check your settings."),
	       		                null,
	       		                null
	       		                ); 
			        	   }
			        	   else
			        	   {
				        	   m_iCalendarIDToUse = (d!=null ? d.m_iCalID : -1);
				        	   setLastUsedCalendarID(m_iCalendarIDToUse);
				        	   // The native callback runs only after the choice is stored both in
				        	   // memory and in preferences.
				        	   callCPostCalendarSelectCallback();
			        	   }
			           } 
			           
			}); 
		}
		else
		{
			builderSingle.setTitle(t.getCTranslation("No calendars"));
			builderSingle.setMessage(t.getCTranslation("No visible calendars could be found. Please check your calendar settings."));
			builderSingle.setPositiveButton(t.getCTranslation("OK"),null);
		}
		
		
		builderSingle.show();
		
		  


    }
	
	/**
	 * These bodies come from a native library; the confirm routines take over the export and
	 * removal flows started by the public methods.
	 */
	private native static void callCPostCalendarSelectCallback();
	private native static boolean checkCCalendarAccess(boolean bRequestPermission);
	private native static int exportCCurCalendarEvent();
	private native static void exportCCalendarEventConfirm(int iRaceIndex);
	private native static void exportCCalendarEventsConfirm();
	private native static void removeCCalendarEventsConfirm();

}
