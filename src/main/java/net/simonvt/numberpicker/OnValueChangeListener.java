package net.simonvt.numberpicker;

/**
 * Listener for value changes of a {@link NumberPicker}.
 */
public interface OnValueChangeListener {

	/**
	 * Called with the picker, then its previous value and its new value.
	 */
	void onValueChange(NumberPicker picker, int oldValue, int newValue);
}
