package net.simonvt.numberpicker;

/**
 * Holds no state besides the picker, so the same instance can be posted repeatedly.
 */
final class b implements Runnable {
	final NumberPicker picker;

	b(NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public void run() {
		picker.g();
		NumberPicker.access$3500(picker);
	}
}
