/*
 * Holds a wall-clock hour and minute, taken from "H:M" text, from a parcel or from two ints, and
 * works out the next moment that time of day falls at or after now.
 */
package com.jalralio.anytimerpr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class DayTime implements Parcelable {
	private int hour;
	private int minute;

	/**
	 * Text after the first space is dropped before splitting on ':', so "7:05 am" gives hour 7 and
	 * minute 5; text with no ':' throws when the minute is read.
	 */
	public DayTime(String time) {
		if(time.indexOf(" ")!=-1)
			time=time.substring(0,time.indexOf(" "));
		String[] parts = time.split(":");
		hour = Integer.parseInt(parts[0]);
		minute = Integer.parseInt(parts[1]);
	}

	public DayTime(Parcel p) {
		hour = p.readInt();
		minute = p.readInt();
	}

	public DayTime(int h, int m) {
		hour = h;
		minute = m;
	}

	public final int getHour() {
		return hour;
	}

	public final void setHour(int value) {
		hour = value;
	}

	public final int getMinute() {
		return minute;
	}

	public final void setMinute(int value) {
		minute = value;
	}

	public String toString() {
		return String.format("%d:%d", hour, minute);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Puts this time on today's date with seconds zeroed; at 14:00, 9:30 yields tomorrow 9:30 and
	 * 16:00 yields today 16:00.
	 */
	public final Date nextOccurrence() {
		Calendar nextOccurrence = Calendar.getInstance();
		nextOccurrence.set(Calendar.HOUR_OF_DAY, hour);
		nextOccurrence.set(Calendar.MINUTE, minute);
		nextOccurrence.set(Calendar.SECOND, 0);
		// if time has passed today, take tomorrow
		if (nextOccurrence.getTimeInMillis() < System.currentTimeMillis())
			nextOccurrence.add(Calendar.DAY_OF_MONTH, 1);
		return nextOccurrence.getTime();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DayTime createFromParcel(Parcel p) {
			return new DayTime(p);
		}

		public DayTime[] newArray(int size) {
			return new DayTime[size];
		}
	};

	/**
	 * Writes hour then minute, the order the parcel constructor reads them back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(hour);
		out.writeInt(minute);
	}
}
