/*
 * Checks the timer model rules without the UI. For interval timers it checks next-run times on the
 * start grid; for time-of-day timers it checks weekday and time selection. It also covers DayTime
 * text parsing and printing, the schedule labels under two locales, and Parcel round trips of both
 * timer kinds and of DayTime. Time-sensitive cases are built relative to the current clock, so
 * they hold on any run day.
 */
package com.jalralio.anytimerpr.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalralio.anytimerpr.TimerListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {
	private static final long MIN = 60000;

	/**
	 * Keeps only hour and minute; seconds are dropped.
	 */
	private static DayTime at(Calendar c) {
		return new DayTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@SuppressWarnings("unchecked")
	private static <T> T parcel(Parcelable p) {
		Parcel parcel = Parcel.obtain();
		// writeParcelable records the class with the data, and the position must be rewound before
		// reading, or readParcelable would start past the end.
		parcel.writeParcelable(p, 0);
		parcel.setDataPosition(0);
		T copy = (T) parcel.readParcelable(TimerRulesTest.class.getClassLoader());
		parcel.recycle();
		return copy;
	}

	// interval timers run on the start grid, at start while it is ahead; a zero interval is refused
	@Test
	public void intervalNextOnStartGrid() {
		IntervalAlarmTimer t = new IntervalAlarmTimer();
		long start = t.getStartDate().getTime() - 100 * MIN;
		t.setStartDate(new Date(start));
		t.setInterval(15);
		assertTrue(t.updateNext());
		// The start lies 100 minutes back on a 15-minute grid, so the next point is 7 × 15 = 105
		// minutes after start.
		assertEquals(start + 105 * MIN, t.getNextDate().getTime());
		t.setStartDate(new Date(start + 300 * MIN));
		assertTrue(t.updateNext());
		// A start 200 minutes ahead is itself the next run, and the previous next (105) becomes
		// last.
		assertEquals(start + 300 * MIN, t.getNextDate().getTime());
		assertEquals(start + 105 * MIN, t.getLastDate().getTime());
		t.setInterval(0);
		// A zero interval returns false and leaves the next date as it was.
		assertFalse(t.updateNext());
		assertEquals(start + 300 * MIN, t.getNextDate().getTime());
	}

	// time-of-day timers take the first time not passed, else the next enabled weekday; a future start counts from its day; no weekday, no next run
	@Test
	public void todNextSkipsPassedTimesAndDays() throws Exception {
		Calendar past = Calendar.getInstance();
		past.set(Calendar.SECOND, 0);
		past.set(Calendar.MILLISECOND, 0);
		past.add(Calendar.HOUR_OF_DAY, -1);
		Calendar soon = (Calendar) past.clone();
		soon.add(Calendar.HOUR_OF_DAY, 2);
		ToDAlarmTimer t = new ToDAlarmTimer();
		// The times are given out of order; the one an hour back has passed today, so the one an
		// hour ahead wins.
		t.setDayTimes(new ArrayList<DayTime>(Arrays.asList(at(soon), at(past))));
		assertTrue(t.updateNext());
		assertEquals(soon.getTime(), t.getNextDate());

		past.add(Calendar.DATE, 2);
		char[] days = "0000000".toCharArray();
		// Weekday strings start at Sunday, matching DAY_OF_WEEK − 1; only the day two days ahead
		// is enabled.
		days[past.get(Calendar.DAY_OF_WEEK) - 1] = '1';
		t.setWeekdays(new String(days));
		t.setDayTimes(new ArrayList<DayTime>(Arrays.asList(at(past))));
		assertTrue(t.updateNext());
		assertEquals(past.getTime(), t.getNextDate());

		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 10);
		t.setStartDate(later.getTime());
		t.setWeekdays("1111111");
		t.setDayTimes(new ArrayList<DayTime>(Arrays.asList(new DayTime(18, 0), new DayTime(9, 0))));
		assertTrue(t.updateNext());
		later.set(Calendar.HOUR_OF_DAY, 9);
		later.set(Calendar.MINUTE, 0);
		later.set(Calendar.SECOND, 0);
		later.set(Calendar.MILLISECOND, 0);
		// With start ten days ahead, the earliest time (9:00) on the start day is chosen.
		assertEquals(later.getTime(), t.getNextDate());

		t.setWeekdays("0000000");
		// Runs on a daemon thread with a 10-second limit, so if the search never ended the test
		// would fail rather than hang; with no weekday enabled, the result is false and the next
		// date is unchanged.
		FutureTask<Boolean> next = new FutureTask<Boolean>(t::updateNext);
		Thread thread = new Thread(next);
		thread.setDaemon(true);
		thread.start();
		assertFalse(next.get(10, TimeUnit.SECONDS));
		assertEquals(later.getTime(), t.getNextDate());
	}

	// DayTime reads "H:M" with a suffix ignored, writes unpadded text it reads back, and refuses text without a colon
	@Test
	public void dayTimeText() {
		DayTime t = new DayTime("7:05 AM");
		assertEquals(7, t.getHour());
		assertEquals(5, t.getMinute());
		// Fields are printed without zero padding, and the next line shows such text reads back.
		assertEquals("9:5", new DayTime(9, 5).toString());
		assertEquals(5, new DayTime("9:5").getMinute());
		try {
			new DayTime("705");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	// schedule labels: the run while counting, else infinity and, for time-of-day timers, the weekdays in locale order
	@Test
	public void scheduleLabels() {
		TimerListActivity.setAppContext(RuntimeEnvironment.getApplication());
		IntervalAlarmTimer i = new IntervalAlarmTimer();
		i.setCount(5);
		i.setIndex(1);
		// The index is shown one-based: index 1 of count 5 prints 2/5.
		assertEquals(" (2/5) ", i.getScheduleLabel());
		i.setCount(0);
		// A count of zero prints infinity.
		assertEquals(" (\u221e) ", i.getScheduleLabel());
		ToDAlarmTimer t = new ToDAlarmTimer();
		assertEquals(" (\u221e) \nevery day", t.getScheduleLabel());
		t.setWeekdays("1000010");
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// "1000010" enables Sunday and Friday; the US week starts on Sunday, while the UK week
			// starts on Monday and puts Friday first.
			assertEquals(" (\u221e) \nSun Fri", t.getScheduleLabel());
			Locale.setDefault(Locale.UK);
			assertEquals(" (\u221e) \nFri Sun", t.getScheduleLabel());
		} finally {
			// Restores the default locale so later tests see the original.
			Locale.setDefault(locale);
		}
	}

	// the editors pass timers and times through Parcels: every field comes back
	@Test
	public void parcelRoundTrips() {
		IntervalAlarmTimer i = new IntervalAlarmTimer();
		i.setTimerId(4L);
		i.setName("Tea");
		i.setLabel("hot");
		i.setInterval(90);
		i.setCount(5);
		i.setIndex(2);
		i.setDescription("2");
		i.setNotes("content://x/7");
		i.setActivated(false);
		i.setSkipped(true);
		IntervalAlarmTimer i2 = parcel(i);
		// A timer with no next date must come back with none too.
		assertEquals(i.toString(), i2.toString());
		assertNull(i2.getNextDate());
		i.updateNext();
		i2 = parcel(i);
		assertEquals(i.toString(), i2.toString());
		// These fields are also compared one by one after the round trip.
		assertEquals(Arrays.asList(4L, "hot", 5, 2, "2", "content://x/7"), Arrays.<Object>asList(i2.getTimerId(),
				i2.getLabel(), i2.getCount(), i2.getIndex(), i2.getDescription(), i2.getNotes()));

		ToDAlarmTimer t = new ToDAlarmTimer();
		t.setTimerId(5L);
		t.setName("Nap");
		t.setLabel("soft");
		t.setDayTimes(new ArrayList<DayTime>(Arrays.asList(new DayTime(7, 30))));
		t.setWeekdays("0111110");
		t.updateNext();
		t.setCount(3);
		t.setIndex(1);
		t.setDescription("1");
		t.setNotes("content://x/8");
		t.setSkipped(true);
		ToDAlarmTimer t2 = parcel(t);
		assertEquals(t.toString(), t2.toString());
		assertEquals(Arrays.asList(5L, "soft", 3, 1, "1", "content://x/8", true), Arrays.<Object>asList(t2.getTimerId(),
				t2.getLabel(), t2.getCount(), t2.getIndex(), t2.getDescription(), t2.getNotes(), t2.isSkipped()));

		DayTime d = parcel(new DayTime(23, 59));
		assertEquals("23:59", d.toString());
	}
}
