package net.simonvt.datepicker;

/**
 * Receives the date chosen in a {@link b} dialog.
 */
public interface c {

	/** year is the full year; monthOfYear is 0 to 11. */
	void a(int year, int monthOfYear, int dayOfMonth);
}
