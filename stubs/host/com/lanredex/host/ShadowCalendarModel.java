package com.lanredex.host;

import com.lanredex.common.calendarModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/** Engine stand-in: the calendar confirms and callback of calendarModel (see Engine). */
@Implements(calendarModel.class)
public class ShadowCalendarModel {

	@Implementation protected static void callCPostCalendarSelectCallback() { Engine.calendarSelected(); }
	@Implementation protected static void exportCCalendarEventConfirm(int iRace) {
		Engine.Race r = Engine.races.get(iRace);
		Engine.confirmExport(Collections.singletonList(r), "Add " + r.sTitle + " to your calendar?");
	}
	@Implementation protected static void exportCCalendarEventsConfirm() {
		Engine.confirmExport(Engine.races, "Add all races of the season to your calendar?");
	}
	@Implementation protected static void removeCCalendarEventsConfirm() { Engine.confirmRemove(); }
}
