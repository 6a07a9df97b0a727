package net.simonvt.timepicker;

/**
 * Receives the time chosen in a {@link TimePickerDialog} dialog.
 */
public interface OnTimeSetListener {

	/** hourOfDay is 0 to 23, whatever the dialog showed. */
	void onTimeSet(int hourOfDay, int minute);
}
