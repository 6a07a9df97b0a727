/*
 * Extends the two-line slot so its text colors follow whether the range's end time falls on a
 * Sunday in the default time zone. The sundayHighlighted flag records which coloring is applied,
 * so setRange and copyFrom recolor only when that state flips, using the bold or plain palette
 * chosen by the base class.
 */
package com.jalralio.anytimerpr.widgets;

import android.content.Context;

import java.util.Calendar;

/**
 * Two-line slot that recolors its text while its range ends on a Sunday.
 */
public final class SundaySlot extends TwoLineSlot {

	protected boolean sundayHighlighted = false;

	public SundaySlot(Context context, boolean isEditable) {
		super(context, isEditable, 30, 0.8f);
	}

	@Override
	public final void setRange(TimeRange range) {
		super.setRange(range);

		Calendar cal = Calendar.getInstance();
		// Only the end time decides: a range from Saturday 23:00 ending Sunday 00:59 counts as
		// Sunday.
		cal.setTimeInMillis(range.endTime);
		final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if ((dayOfWeek == Calendar.SUNDAY) && (sundayHighlighted == false)) {
			sundayHighlighted = true;
			applySundayColors();
		} else if ((sundayHighlighted == true) && (dayOfWeek != Calendar.SUNDAY)) {
			sundayHighlighted = false;
			applyDefaultColors();
		}
	}

	private void applySundayColors() {
		if (bold) {
			secondaryText.setTextColor(0xff773333);
			primaryText.setTextColor(0xff553333);
		} else {
			secondaryText.setTextColor(0xff442222);
			primaryText.setTextColor(0xff553333);
		}
	}

	private void applyDefaultColors() {
		// Restore the default colors
		if (bold) {
			primaryText.setTextColor(0xff333333);
			secondaryText.setTextColor(0xff444444);
		} else {
			primaryText.setTextColor(0xff666666);
			secondaryText.setTextColor(0xff666666);
		}
	}

	@Override
	public final void copyFrom(TimeSlot slot) {
		super.copyFrom(slot);
		// The cast requires slot to be a SundaySlot; any other TimeSlot throws ClassCastException.
		// Only the two flags are compared, so colors change only when the slots differ.
		final SundaySlot s = (SundaySlot) slot;
		if ((s.sundayHighlighted == true) && (sundayHighlighted != true)) {
			sundayHighlighted = true;
			applySundayColors();
		} else if ((sundayHighlighted == true) && (s.sundayHighlighted != true)) {
			sundayHighlighted = false;
			applyDefaultColors();
		}
	}

}
