package com.jalralio.anytimerpr.widgets;

/**
 * Told the time a scroller settled on after a drag.
 */
public interface TimeChangeListener {
	void onTimeChanged(long time);
}
