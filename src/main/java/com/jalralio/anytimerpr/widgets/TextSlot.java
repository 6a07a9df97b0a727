/*
 * A single centered text view that shows a range's text and keeps its start and end times, with
 * bold dark text when editable and gray text otherwise.
 */
package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public final class TextSlot extends TextView implements TimeSlot {
	private long endTime;
	private long startTime;

	public TextSlot(Context context, boolean isEditable) {
		super(context);

		setGravity(Gravity.CENTER);

		// The size is in density-independent units, so it scales with screen density.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

		if (isEditable) {
			setTypeface(Typeface.DEFAULT_BOLD);
			setTextColor(0xff333333);
		} else {
			setTextColor(0xff666666);
		}
	}

	@Override
	public final void setRange(TimeRange range) {
		setText(range.text);
		startTime = range.startTime;
		endTime = range.endTime;
	}

	@Override
	public final void copyFrom(TimeSlot slot) {
		// The text comes through getRangeText, so any TimeSlot can be the source, not only a
		// TextSlot.
		setText(slot.getRangeText());
		startTime = slot.getStartTime();
		endTime = slot.getEndTime();
	}

	@Override
	public final long getStartTime() {
		return startTime;
	}

	@Override
	public final long getEndTime() {
		return endTime;
	}

	@Override
	public final String getRangeText() {
		return getText().toString();
	}
}
