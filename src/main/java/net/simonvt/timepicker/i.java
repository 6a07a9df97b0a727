package net.simonvt.timepicker;

/**
 * Receives the interval chosen in an {@link h} dialog.
 */
public interface i {

	void a(int days, int hours, int minutes);
}
