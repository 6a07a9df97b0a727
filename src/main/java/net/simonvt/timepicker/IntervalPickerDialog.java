package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.jalralio.anytimerpr.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Interval dialog: days (0 to 365), hours and minutes pickers. OK reports the three parts; Cancel
 * reports nothing.
 */
public class IntervalPickerDialog extends AlertDialog {

	public IntervalPickerDialog(Context context, final OnIntervalSetListener listener, int days, int hours, int minutes) {
		super(context);
		setTitle(R.string.pickerIntervalTitle);
		final LinearLayout pickers = new LinearLayout(context);
		final NumberPicker dayPicker = TimePickerDialog.addPicker(pickers, 0, 365, null);
		final NumberPicker hourPicker = TimePickerDialog.addPicker(pickers, 0, 23, null);
		final NumberPicker minutePicker = TimePickerDialog.addPicker(pickers, 0, 59, null);
		dayPicker.setValue(days);
		hourPicker.setValue(hours);
		minutePicker.setValue(minutes);
		setView(pickers);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
			// Clearing the focus commits text still being typed.
			pickers.clearFocus();
			listener.onIntervalSet(dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	/** The interval as text, such as "1 d, 2 h, 5 min". */
	public static String formatInterval(Context context, int days, int hours, int minutes) {
		return context.getString(R.string.pickerIntervalLabel, days, hours, minutes);
	}
}
