package net.simonvt.numberpicker;

/**
 * Runnable that opens the soft keyboard for the picker and then selects the text in its input.
 */
final class ShowKeyboardTask implements Runnable {
	final NumberPicker picker;

	ShowKeyboardTask(NumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public void run() {
		picker.showSoftInput();
		NumberPicker.selectInputText(picker);
	}
}
