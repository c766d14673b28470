/*
 * Question texts are fixed here, and exportCCalendarEventConfirm takes its race from Engine.races
 * by the given index.
 */
package com.lanredex.host;

import com.lanredex.common.calendarModel;
import com.lanredex.common.dialogHandler.eDialogType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/** Engine stand-in: the calendar confirms and callback of calendarModel (see Engine). */
@Implements(calendarModel.class)
public class ShadowCalendarModel {

	@Implementation protected static void callCPostCalendarSelectCallback() { Engine.calendarSelected(); }
	@Implementation protected static void exportCCalendarEventConfirm(int iRace) {
		Engine.Race r = Engine.races.get(iRace);
		Engine.confirmExport(eDialogType.eDIALOG_EXPORT_CALENDAR_EVENT_CONFIRM, Collections.singletonList(r),
				"Add " + r.sTitle + " to your calendar?");
	}
	@Implementation protected static void exportCCalendarEventsConfirm() {
		Engine.confirmExport(eDialogType.eDIALOG_EXPORT_CALENDAR_EVENTS_CONFIRM, Engine.races,
				"Add all races of the season to your calendar?");
	}
	@Implementation protected static void removeCCalendarEventsConfirm() { Engine.confirmRemove(); }
}
