package net.simonvt.timepicker;

/**
 * Receives the time chosen in a {@link k} dialog.
 */
public interface l {

	/** hourOfDay is 0 to 23, whatever the dialog showed. */
	void a(int hourOfDay, int minute);
}
