package net.simonvt.numberpicker;

final class c implements Runnable {
	final NumberPicker picker;
	boolean increment;

	c(NumberPicker picker) {
		this.picker = picker;
	}

	/**
	 * Reposts itself every picker.s milliseconds until removed. increment is read on each run.
	 */
	@Override
	public void run() {
		NumberPicker.access$4400(picker, increment);
		picker.postDelayed(this, picker.s);
	}
}
