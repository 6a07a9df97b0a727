package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A row of slots centred on one time. Dragging it sideways steps the time slot by slot; on
 * release it settles on the centre slot and reports its time.
 */
public final class ScrollLayout extends LinearLayout {
	private SlotCalculator calculator;
	private TimeSlot[] slots;
	private int slotWidth;
	private TimeChangeListener listener;

	/** Start of the centre range when last set or reported. */
	private long centreStart;
	/** Wall-clock offset of the set time into its slot, kept when another slot is reported. */
	private long offset;

	private float lastX;
	/** How far the row is dragged right of its resting place, in pixels. */
	private float dragX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills the row with slots slotWidthDp wide, enough to cover the screen width while dragged
	 * half a slot either way, and centres it on time.
	 */
	public void setup(SlotCalculator calculator, long time, int slotWidthDp) {
		this.calculator = calculator;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		slotWidth = (int) (slotWidthDp * metrics.density);
		slots = new TimeSlot[(metrics.widthPixels / slotWidth + 3) | 1];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = calculator.createSlot(i == slots.length / 2);
			addView((View) slots[i], new LayoutParams(slotWidth, LayoutParams.WRAP_CONTENT));
		}
		setTime(time);
	}

	public void setOnTimeChangeListener(TimeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Centres the row on time without telling the listener.
	 */
	public void setTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		TimeRange centre = calculator.createRange(cal);
		int half = slots.length / 2;
		for (int i = 0; i < slots.length; i++) {
			slots[i].setRange(i == half ? centre : calculator.stepBy(centre.startTime, i - half));
		}
		centreStart = centre.startTime;
		offset = time - centreStart + zone(time) - zone(centreStart);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			dragX += event.getX() - lastX;
			lastX = event.getX();
			// Past half a slot the ranges move over by one, so the row never runs out of slots.
			while (dragX > slotWidth / 2) {
				shift(-1);
				dragX -= slotWidth;
			}
			while (dragX < -slotWidth / 2) {
				shift(1);
				dragX += slotWidth;
			}
			scrollTo(Math.round(-dragX), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragX = 0;
			scrollTo(0, 0);
			TimeSlot centre = slots[slots.length / 2];
			if (centre.getStartTime() != centreStart) {
				centreStart = centre.getStartTime();
				// Same wall-clock offset into the new slot, but no further than its end, so the
				// 31st of a month gives the last day of a shorter one.
				long time = centreStart + offset;
				time += zone(centreStart) - zone(time);
				listener.onTimeChanged(Math.min(time, centre.getEndTime()));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves every range one slot against direction: 1 brings later ranges in from the right, -1
	 * earlier ones from the left. The freed edge slot gets the next range.
	 */
	private void shift(int direction) {
		int last = slots.length - 1;
		if (direction > 0) {
			for (int i = 0; i < last; i++) {
				slots[i].copyFrom(slots[i + 1]);
			}
			slots[last].setRange(calculator.stepBy(slots[last - 1].getStartTime(), 1));
		} else {
			for (int i = last; i > 0; i--) {
				slots[i].copyFrom(slots[i - 1]);
			}
			slots[0].setRange(calculator.stepBy(slots[1].getStartTime(), -1));
		}
	}

	private static long zone(long time) {
		return TimeZone.getDefault().getOffset(time);
	}
}
