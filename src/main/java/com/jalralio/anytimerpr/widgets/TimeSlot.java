package com.jalralio.anytimerpr.widgets;

/**
 * A view that shows one time range.
 */
public interface TimeSlot {
	/**
	 * Shows the given range.
	 */
	void setRange(TimeRange range);

	/**
	 * Takes over the text and times of another slot.
	 */
	void copyFrom(TimeSlot slot);

	/**
	 * Both bounds are epoch milliseconds and inclusive, for example 14:00:00.000 to 14:59:59.999
	 * for an hour.
	 */
	long getStartTime();

	long getEndTime();

	String getRangeText();

}
