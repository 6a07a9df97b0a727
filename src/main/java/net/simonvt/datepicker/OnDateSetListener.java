package net.simonvt.datepicker;

/**
 * Receives the date chosen in a {@link DatePickerDialog} dialog.
 */
public interface OnDateSetListener {

	/** year is the full year; monthOfYear is 0 to 11. */
	void onDateSet(int year, int monthOfYear, int dayOfMonth);
}
