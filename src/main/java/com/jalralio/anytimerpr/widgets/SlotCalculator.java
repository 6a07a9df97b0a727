package com.jalralio.anytimerpr.widgets;

import android.content.Context;

import java.util.Calendar;

/**
 * Gives a scroller the ranges of its slots and the views that show them.
 */
public abstract class SlotCalculator {
	protected final Context context;

	public SlotCalculator(TimePickerBase dialog) {
		context = dialog.getContext();
	}

	/**
	 * The range offset slots away from the one that holds ref.
	 */
	public abstract TimeRange stepBy(long ref, int offset);

	/**
	 * The range that holds the time of cal. May change cal.
	 */
	protected abstract TimeRange createRange(Calendar cal);

	/**
	 * A view for one slot; only the centre slot is editable.
	 */
	protected TimeSlot createSlot(boolean isEditable) {
		return new TextSlot(context, isEditable);
	}
}
