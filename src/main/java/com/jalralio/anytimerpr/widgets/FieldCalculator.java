package com.jalralio.anytimerpr.widgets;

import java.util.Calendar;

/**
 * Slots of one month, day, hour or minute each (a Calendar field), stepped along that field.
 */
abstract class FieldCalculator extends SlotCalculator {
	protected final int field;

	FieldCalculator(TimePickerBase dialog, int field) {
		super(dialog);
		this.field = field;
	}

	@Override
	public TimeRange stepBy(long ref, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ref);
		cal.add(field, offset);
		return createRange(cal);
	}

	@Override
	protected TimeRange createRange(Calendar cal) {
		return unitRange(text(cal), cal, field);
	}

	/**
	 * What the slot that holds cal shows.
	 */
	protected abstract String text(Calendar cal);

	/**
	 * The range of the one month, day, hour or minute (field) that holds cal, with the given text.
	 * Leaves cal at the start of the next one.
	 */
	private static TimeRange unitRange(String text, Calendar cal, int field) {
		// Falls through, so each unit also clears the smaller fields.
		switch (field) {
		case Calendar.MONTH:
			cal.set(Calendar.DAY_OF_MONTH, 1);
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_YEAR:
			cal.set(Calendar.HOUR_OF_DAY, 0);
		case Calendar.HOUR_OF_DAY:
			cal.set(Calendar.MINUTE, 0);
		default:
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		long start = cal.getTimeInMillis();
		cal.add(field, 1);
		return new TimeRange(text, start, cal.getTimeInMillis() - 1);
	}
}
