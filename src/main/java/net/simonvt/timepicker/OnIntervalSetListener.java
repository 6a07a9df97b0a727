package net.simonvt.timepicker;

/**
 * Receives the interval chosen in an {@link IntervalPickerDialog} dialog.
 */
public interface OnIntervalSetListener {

	void onIntervalSet(int days, int hours, int minutes);
}
