package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.jalralio.anytimerpr.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.OnValueChangeListener;
import net.simonvt.timepicker.TimePickerDialog;

/**
 * Date dialog: day, month (short names) and year pickers. The day's maximum follows the chosen
 * month and year. OK reports the date; Cancel reports nothing.
 */
public class DatePickerDialog extends AlertDialog {

	/** year is the full year; month is 0 to 11. */
	public DatePickerDialog(Context context, final OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context);
		setTitle(R.string.pickerDateTitle);
		final LinearLayout pickers = new LinearLayout(context);
		final NumberPicker dayPicker = TimePickerDialog.addPicker(pickers, 1, 31, null);
		// getShortMonths has a 13th, empty entry for lunar calendars.
		final NumberPicker monthPicker = TimePickerDialog.addPicker(pickers, 0, 11,
				Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
		final NumberPicker yearPicker = TimePickerDialog.addPicker(pickers, 1900, 2100, null);
		yearPicker.setWrapSelectorWheel(false);
		monthPicker.setValue(month);
		yearPicker.setValue(year);
		OnValueChangeListener monthChanged = (picker, oldValue, newValue) -> dayPicker.setMaxValue(
				new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue(), 1)
						.getActualMaximum(Calendar.DAY_OF_MONTH));
		monthPicker.setOnValueChangedListener(monthChanged);
		yearPicker.setOnValueChangedListener(monthChanged);
		monthChanged.onValueChange(monthPicker, month, month);
		dayPicker.setValue(dayOfMonth);
		setView(pickers);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
			// Clearing the focus commits text still being typed, which may lower the day's maximum.
			pickers.clearFocus();
			listener.onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}
}
