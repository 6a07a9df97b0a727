package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.jalralio.anytimerpr.R;

import java.text.DateFormatSymbols;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Time dialog: hour and minute pickers, and an AM/PM picker when not 24-hour. OK reports the time
 * in 24-hour values; Cancel reports nothing.
 */
public class TimePickerDialog extends AlertDialog {

	private final boolean is24Hour;

	/** 0 to 23, or 1 to 12 next to the AM/PM picker. */
	private final NumberPicker hourPicker;

	private final NumberPicker minutePicker;

	/** 0 for AM, 1 for PM; null when 24-hour. */
	private final NumberPicker amPmPicker;

	public TimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24Hour) {
		super(context);
		this.is24Hour = is24Hour;
		setTitle(R.string.pickerTimeTitle);
		final LinearLayout pickers = new LinearLayout(context);
		hourPicker = addPicker(pickers, is24Hour ? 0 : 1, is24Hour ? 23 : 12, null);
		String[] minutes = new String[60];
		for (int m = 0; m < 60; m++) {
			minutes[m] = String.format("%02d", m);
		}
		minutePicker = addPicker(pickers, 0, 59, minutes);
		amPmPicker = is24Hour ? null
				: addPicker(pickers, 0, 1, new DateFormatSymbols().getAmPmStrings());
		setView(pickers);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
			// Clearing the focus commits text still being typed.
			pickers.clearFocus();
			int hour = hourPicker.getValue();
			if (!is24Hour) {
				// 12 AM is hour 0 and 12 PM hour 12.
				hour = hour % 12 + 12 * amPmPicker.getValue();
			}
			listener.onTimeSet(hour, minutePicker.getValue());
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
		updateTime(hourOfDay, minute);
	}

	/** Shows another time, hourOfDay 0 to 23. */
	public void updateTime(int hourOfDay, int minute) {
		if (is24Hour) {
			hourPicker.setValue(hourOfDay);
		} else {
			hourPicker.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
			amPmPicker.setValue(hourOfDay / 12);
		}
		minutePicker.setValue(minute);
	}

	/**
	 * Adds a wrapping picker for min..max to row, sharing the row's width equally. displayedValues
	 * may be null for plain numbers.
	 */
	public static NumberPicker addPicker(LinearLayout row, int min, int max, String[] displayedValues) {
		NumberPicker picker = new NumberPicker(row.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setDisplayedValues(displayedValues);
		picker.setWrapSelectorWheel(true);
		row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}
}
