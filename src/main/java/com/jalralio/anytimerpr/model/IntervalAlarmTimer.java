/*
 * Models an alarm that repeats every fixed number of minutes counted from a start date, and keeps
 * it in step with the system alarm service. Instances come from the no-arg constructor, a parcel
 * or a database cursor row. updateNext moves nextDate to the first step at or after now, and
 * scheduleAlarm then registers a broadcast to OnAlarmReceiver for that instant, keyed by the timer
 * id. cancelAlarm builds an identical PendingIntent so that it removes what scheduleAlarm set.
 * writeToParcel and the parcel constructor must keep the same field order.
 */
package com.jalralio.anytimerpr.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalralio.anytimerpr.OnAlarmReceiver;
import com.jalralio.anytimerpr.TimerListActivity;
import com.jalralio.anytimerpr.database.TimerStore;

import java.text.ParseException;
import java.util.Date;

public class IntervalAlarmTimer implements AlarmTimer {
	private Long timerId;
	private int type;
	private String name;
	private String label;
	private Date startDate, lastDate, nextDate;
	private long interval;
	private int count;
	private int index;
	private String description;
	private String notes;
	private boolean activated, skipped;
	private String tag = "";

	/**
	 * Zeroes the seconds of the passed Date itself and keeps that same object as startDate; last
	 * and next dates stay null until the first updateNext call fills them.
	 */
	private IntervalAlarmTimer(Long timerId, Date now, String description,
			String notes) {
		this.timerId = timerId;
		this.type = 0;
		this.activated = true;
		this.skipped = false;
		this.name = null;
		this.label = null;
		now.setSeconds(0);
		this.startDate = now;
		this.lastDate = null;
		this.nextDate = null;
		this.interval = 0;
		this.count = 0;
		this.index = 0;
		this.description = description;
		this.notes = notes;
		Log.d(getClass().getName(), "CREATED\n" + toString());
	}

	/**
	 * Throws ClassCastException unless given an IntervalAlarmTimer. Last and next dates are cloned
	 * because updateNext changes them in place with setTime, which would otherwise change the
	 * source timer too; startDate is shared.
	 */
	@Override
	public final void copyFrom(AlarmTimer timer) {
		IntervalAlarmTimer timer1 = (IntervalAlarmTimer) timer;
		this.timerId = timer1.timerId;
		this.type = timer1.type;
		this.activated = timer1.activated;
		this.skipped = timer1.skipped;
		this.name = timer1.name;
		this.label = timer1.label;
		this.startDate = timer1.startDate;
		this.lastDate = timer1.lastDate == null ? null : (Date) timer1.lastDate.clone();
		this.nextDate = timer1.nextDate == null ? null : (Date) timer1.nextDate.clone();
		this.interval = timer1.interval;
		this.count = timer1.count;
		this.index = timer1.index;
		this.description = timer1.description;
		this.notes = timer1.notes;
	}

	public final Date getStartDate() {
		return startDate;
	}

	public final void setStartDate(Date value) {
		startDate = value;
	}

	public final Date getLastDate() {
		return lastDate;
	}

	public final Date getNextDate() {
		return nextDate;
	}

	@Override
	public final boolean updateNext() {
		// On the first call both dates start as copies of startDate, so after the first step
		// lastDate equals the start.
		if (nextDate == null) {
			nextDate = new Date();
			nextDate.setTime(startDate.getTime());
			lastDate = new Date();
			lastDate.setTime(startDate.getTime());
		}
		// The interval is in minutes; zero or less means no step exists, so false is returned
		// without moving nextDate.
		long intervalm = getInterval() * 60 * 1000;
		if (intervalm > 0) {
			long now = System.currentTimeMillis();
			// calculate next date
			long tempLast = nextDate.getTime();
			long tempNext = startDate.getTime();
			while (now > tempNext)
				tempNext += intervalm;
			// update values
			nextDate.setTime(tempNext);
			lastDate.setTime(tempLast);
			Log.d(getClass().getName(), "NEXT >> " + nextDate.toGMTString());
			Log.d(getClass().getName(), "REINITIATED >>>>> " + toString());
			return true;
		} else
			return false;
	}

	@Override
	public final boolean isActivated() {
		return activated;
	}

	@Override
	public final void setActivated(boolean value) {
		activated = value;
	}

	
	
	@Override
	public final boolean isScheduledToday() {
		return true;
	}

	@Override
	public final boolean isSkipped() {
		return skipped;
	}

	@Override
	public final void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	@Override
	public final int getType() {
		return type;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		name = value;
	}

	@Override
	public final String getLabel() {
		return label;
	}

	public final void setLabel(String value) {
		label = value;
	}

	@Override
	public final long getTimerId() {
		return timerId;
	}

	@Override
	public final void setTimerId(Long timerId) {
		this.timerId = timerId;
	}

	@Override
	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public final void setIndex(int value) {
		index = value;
	}

	@Override
	public final String getScheduleLabel() {
		// While index is below count this shows the position, e.g. index 0 and count 3 give "
		// (1/3) "; a count of 0 (non-stop) or a used-up count gives " (∞) ".
		return (index < count) ? " (" + (index + 1) + "/" + count + ") "
				: " (∞) ";
	}

	@Override
	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	@Override
	public final String getNotes() {
		return notes;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}

	public final long getInterval() {
		return interval;
	}

	public final void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("IntervalAlarmTimer:")
				.append("\nName: " + name).append("\nType: " + type)
				.append("\nActivated: " + activated)
				.append("\nSkipped: " + skipped)
				.append("\nStart: " + startDate).append("\nLast: " + lastDate)
				.append("\nNext: " + nextDate)
				.append("\nInterval: " + interval);
		return buffer.toString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public IntervalAlarmTimer createFromParcel(Parcel p) {
			return new IntervalAlarmTimer(p);
		}

		public IntervalAlarmTimer[] newArray(int size) {
			return new IntervalAlarmTimer[size];
		}
	};

	public IntervalAlarmTimer() {
		// Defaults are id -1, start at the current minute, and description and notes "0".
		this(-1L, new Date(), "0", "0");
	}

	/**
	 * Null last or next dates are written as 0, which the parcel constructor turns back into null;
	 * the write order here must match that constructor's read order exactly.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(type);
		p.writeLong(interval);
		p.writeString(name);
		p.writeString(label);
		p.writeLong(timerId);
		p.writeLong(startDate.getTime());
		p.writeLong((lastDate == null) ? 0 : lastDate.getTime());
		p.writeLong((nextDate == null) ? 0 : nextDate.getTime());
		p.writeBooleanArray(new boolean[] { activated, skipped });
		p.writeInt(count);
		p.writeInt(index);
		p.writeString(description);
		p.writeString(notes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public IntervalAlarmTimer(Parcel p) {
		type = p.readInt();
		interval = p.readLong();
		name = p.readString();
		label = p.readString();
		timerId = p.readLong();
		startDate = new Date(p.readLong());
		long timestamp = p.readLong();
		lastDate = (timestamp == 0) ? null : new Date(timestamp);
		timestamp = p.readLong();
		nextDate = (timestamp == 0) ? null : new Date(timestamp);
		boolean[] b = p.createBooleanArray();
		activated = b[0];
		skipped = b[1];
		count = p.readInt();
		index = p.readInt();
		description = p.readString();
		notes = p.readString();
		Log.d(getClass().getName(), "CREATED FROM PARCEL\n" + toString());
	}

	/**
	 * Cancels any alarm already set under the same PendingIntent before setting the new one, so
	 * the timer keeps one pending alarm. The request code is the id cast to int, and the "timer"
	 * extra carries the full id to OnAlarmReceiver. nextDate must be non-null, so updateNext has
	 * to run first for a new timer.
	 */
	@Override
	public final void scheduleAlarm() {
		Context appContext = TimerListActivity.getAppContext();
		AlarmManager am = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(appContext, OnAlarmReceiver.class);
		intent.putExtra("timer", this.timerId.longValue());
		PendingIntent pi = PendingIntent.getBroadcast(appContext,
				(int) this.timerId.longValue(), intent, 0);
		am.cancel(pi);
		// From API 19 a plain set may be deferred and batched by the system, so setExact is used
		// to fire on time.
		if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(AlarmManager.RTC_WAKEUP, this.nextDate.getTime(), pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, this.nextDate.getTime(), pi);
		}
	}

	/**
	 * Uses the same target class and request code as scheduleAlarm, so the system matches and
	 * removes that alarm; extras play no part in that match.
	 */
	@Override
	public final void cancelAlarm() {
		Context appContext = TimerListActivity.getAppContext();
		AlarmManager am = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(appContext, OnAlarmReceiver.class);
		intent.putExtra("timer", this.timerId.longValue());
		PendingIntent pi = PendingIntent.getBroadcast(appContext,
				(int) this.timerId.longValue(), intent, 0);
		am.cancel(pi);
	}

	/**
	 * @return the tag
	 */
	public final String getTag() {
		return tag;
	}

	/**
	 * Reads a row by column position: 2 and 3 are flags stored as 1 for true, 6 to 8 are dates in
	 * TimerStore.dateFormat, 9 is the interval, and column 10 is not read. If a date fails to
	 * parse, the stack trace is printed and that date and the ones after it stay null.
	 */
	public IntervalAlarmTimer(Cursor cursor) {
		timerId = cursor.getLong(0);
		type = cursor.getInt(1);
		activated = (cursor.getInt(2) == 1);
		skipped = (cursor.getInt(3) == 1);
		name = cursor.getString(4);
		label = cursor.getString(5);
		try {
			startDate = TimerStore.dateFormat.parse(cursor.getString(6));
			lastDate = TimerStore.dateFormat.parse(cursor.getString(7));
			nextDate = TimerStore.dateFormat.parse(cursor.getString(8));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		interval = cursor.getLong(9);
		count = cursor.getInt(11);
		index = cursor.getInt(12);
		description = cursor.getString(13);
		notes = cursor.getString(14);
	}
}
