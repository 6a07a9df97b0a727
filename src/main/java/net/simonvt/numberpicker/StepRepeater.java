package net.simonvt.numberpicker;

final class StepRepeater implements Runnable {
	final NumberPicker picker;
	boolean increment;

	StepRepeater(NumberPicker picker) {
		this.picker = picker;
	}

	/**
	 * Reposts itself every picker.repeatInterval milliseconds until removed. increment is read on
	 * each run.
	 */
	@Override
	public void run() {
		NumberPicker.changeValueByOne(picker, increment);
		picker.postDelayed(this, picker.repeatInterval);
	}
}
