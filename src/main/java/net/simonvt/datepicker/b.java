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
import net.simonvt.numberpicker.f;

/**
 * Date dialog: day, month (short names) and year pickers. The day's maximum follows the chosen
 * month and year. OK reports the date; Cancel reports nothing.
 */
public class b extends AlertDialog {

	/** year is the full year; month is 0 to 11. */
	public b(Context context, final c listener, int year, int month, int dayOfMonth) {
		super(context);
		setTitle(R.string.pickerDateTitle);
		final LinearLayout pickers = new LinearLayout(context);
		final NumberPicker dayPicker = addPicker(pickers, 1, 31, null, true);
		// getShortMonths has a 13th, empty entry for lunar calendars.
		final NumberPicker monthPicker = addPicker(pickers, 0, 11,
				Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12), true);
		final NumberPicker yearPicker = addPicker(pickers, 1900, 2100, null, false);
		monthPicker.setValue(month);
		yearPicker.setValue(year);
		f monthChanged = (picker, oldValue, newValue) -> dayPicker.setMaxValue(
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
			listener.a(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	/** Adds a picker for min..max to row, sharing the row's width equally. */
	private static NumberPicker addPicker(LinearLayout row, int min, int max, String[] displayedValues,
			boolean wrap) {
		NumberPicker picker = new NumberPicker(row.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setDisplayedValues(displayedValues);
		picker.setWrapSelectorWheel(wrap);
		row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}
}
