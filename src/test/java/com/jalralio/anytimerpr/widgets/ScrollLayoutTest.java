package com.jalralio.anytimerpr.widgets;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {
	final Activity activity = Robolectric.setupActivity(Activity.class);

	/** Drags the scroller by slots of width dp; positive moves forward. */
	static void drag(ScrollLayout s, float slots, int dp) {
		float x = -slots * (int) (dp * s.getResources().getDisplayMetrics().density);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 0 : x, 0, 0));
	}

	static String centre(ScrollLayout s) {
		return ((TimeSlot) s.getChildAt(s.getChildCount() / 2)).getRangeText();
	}

	// Rule: a drag settles on a whole slot, under half a slot on none; the day keeps its place in the month but stays within it, and the scrollers stay tied.
	@Test
	public void settlesOnWholeSlot() {
		CalendarDatePickerDialog d = new CalendarDatePickerDialog(activity, c -> {},
				new GregorianCalendar(2030, Calendar.JANUARY, 31, 10, 0));
		d.show();
		ScrollLayout month = d.items.get(0), day = d.items.get(1);
		drag(day, 0.4f, 60);
		assertEquals("31 Thu", centre(day));
		drag(month, 0.6f, 90);
		assertEquals("Feb 2030", centre(month));
		assertEquals("28 Thu", centre(day));
		assertEquals("Thursday, February 28, 2030", d.titleView.getText().toString());
		drag(day, 1, 60);
		assertEquals("Mar 2030", centre(month));
	}

	// Rule: with "boundSliders" off each time scroller changes only its own field, so 10:59 one minute on is 10:00, and 23:59 is 23:00 of that day.
	@Test
	public void unboundScrollersKeepOtherField() {
		TimeSpinnerView d = new TimeSpinnerView(activity, c -> {},
				new GregorianCalendar(2030, Calendar.JANUARY, 31, 10, 59), "%tR", true);
		d.show();
		drag(d.minuteScroller, 1, 45);
		assertEquals("10:00", d.titleView.getText().toString());
		assertEquals("10", centre(d.hourScroller));
		drag(d.hourScroller, 2, 90);
		assertEquals("12:00", d.titleView.getText().toString());
		d = new TimeSpinnerView(activity, c -> {},
				new GregorianCalendar(2030, Calendar.JANUARY, 31, 23, 59), "%1$tF %1$tR", true);
		d.show();
		drag(d.minuteScroller, 1, 45);
		assertEquals("2030-01-31 23:00", d.titleView.getText().toString());
	}
}
