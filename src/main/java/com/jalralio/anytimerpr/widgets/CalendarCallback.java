package com.jalralio.anytimerpr.widgets;

import java.util.Calendar;

/**
 * Receives the value a picker dialog is closed with OK on.
 */
public interface CalendarCallback {
	void onCalendarPicked(Calendar cal);
}
