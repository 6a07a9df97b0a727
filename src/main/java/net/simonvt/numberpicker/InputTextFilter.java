/*
 * Input filter for the picker's text field. Without displayed values, it admits only the picker's
 * digit characters and drops any edit whose resulting number exceeds the maximum. With displayed
 * values, it autocompletes to the first entry that starts with the typed text, ignoring case.
 */
package net.simonvt.numberpicker;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

final class InputTextFilter extends NumberKeyListener {
	final NumberPicker picker;

	InputTextFilter(final NumberPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	protected char[] getAcceptedChars() {
		return NumberPicker.DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// A null from super.filter means the input is accepted unchanged. The edit is rejected
		// only when the whole resulting text parses above picker.maxValue.
		if (picker.displayedValues == null) {
			CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
			if (filtered == null) {
				filtered = source.subSequence(start, end);
			}

			String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());

			// An emptied field is let through without parsing.
			if ("".equals(result)) {
				return result;
			}
			int val = NumberPicker.parseValue(picker, result);

			if (val > picker.maxValue) {
				return "";
			}
			return filtered;
		}
		// A deletion has an empty source and simply removes the replaced text, with no
		// autocompletion.
		String filtered = String.valueOf(source.subSequence(start, end));
		if (TextUtils.isEmpty(filtered)) {
			return "";
		}
		String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
		String str = String.valueOf(result).toLowerCase();
		for (String val : picker.displayedValues) {
			String valLowerCase = val.toLowerCase();
			if (valLowerCase.startsWith(str)) {
				// With "m" in the field, typing "a" against an entry "March" inserts "arch" from
				// dstart 1, giving "March", and selects "rch".
				NumberPicker.postSetSelection(picker, result.length(), val.length());
				return val.subSequence(dstart, val.length());
			}
		}
		return "";
	}
}
