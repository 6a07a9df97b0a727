/*
 * Models an alarm that fires at one or more times of day on chosen weekdays, starting from a start
 * date. The times live as DayTime objects in dayTimes and travel as newline-separated "H:M" text,
 * written by getTimesText and read by parseTimes, through the parcel, copyFrom and the database
 * cursor. weekdays is a seven-character string of '0' and '1' indexed from Sunday. updateNext
 * picks the earliest enabled time at or after now, scheduleAlarm hands it to the alarm service
 * under the timer id, and getScheduleLabel shows count progress or the enabled weekday names.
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
import com.jalralio.anytimerpr.R;
import com.jalralio.anytimerpr.TimerListActivity;
import com.jalralio.anytimerpr.database.TimerStore;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class ToDAlarmTimer implements AlarmTimer {

	/**
	 * Orders by minutes since midnight, e.g. 7:30 is 450 and 18:05 is 1085, so sorting gives clock
	 * order whatever the current time.
	 */
	public static Comparator timeComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			DayTime a = (DayTime) o1;
			DayTime b = (DayTime) o2;
			int minsa = a.getHour() * 60 + a.getMinute();
			int minsb = b.getHour() * 60 + b.getMinute();
			return minsa - minsb;
		}
	};
	/**
	 * Orders by next occurrence from now, so times already past today move to the end: at 12:00,
	 * 18:00 comes before 8:00, which falls tomorrow. The order shifts as the clock moves.
	 */
	public static Comparator dateComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			DayTime a = (DayTime) o1;
			DayTime b = (DayTime) o2;
			Date dateA = a.nextOccurrence();
			Date dateB = b.nextOccurrence();
			return dateA.compareTo(dateB);
		}
	};
	private Date startDate, lastDate, nextDate;
	private String name;
	private String label;
	private Long timerId;
	private ArrayList dayTimes = new ArrayList();
	private int type;
	private int count;
	private int index;
	private boolean activated, skipped;
	private String weekdays;
	private String description;
	private String notes;

	/**
	 * Both dates start 1 ms past the epoch instead of null; being non-zero, they come back as
	 * dates after a parcel round trip, where 0 is read as null, and updateNext can copy nextDate
	 * into lastDate straight away.
	 */
	private ToDAlarmTimer(Long timerId, String name, String label, Date now,
			String times, String description, String notes, String weekdays) {
		this.timerId = timerId;
		this.type = 1;
		this.activated = true;
		this.skipped = false;
		this.name = name;
		this.label = label;
		setStartDate(now);
		this.lastDate = new Date(1);
		this.nextDate = new Date(1);
		parseTimes(times);
		this.count = 0;
		this.index = 0;
		this.description = description;
		this.notes = notes;
		this.weekdays = weekdays;
		Log.d(getClass().getName(), "CREATED\n" + toString());
	}

	/**
	 * Throws ClassCastException for other timer types. The times are rebuilt from text, so this
	 * timer gets its own DayTime list; lastDate is cloned because updateNext changes it in place,
	 * while this class only reassigns nextDate and never changes it in place.
	 */
	@Override
	public final void copyFrom(AlarmTimer timer) {
		ToDAlarmTimer timer1 = (ToDAlarmTimer) timer;
		this.timerId = timer1.timerId;
		this.type = timer1.type;
		this.activated = timer1.activated;
		this.skipped = timer1.skipped;
		this.name = timer1.name;
		this.label = timer1.label;
		this.startDate = timer1.startDate;
		this.lastDate = timer1.lastDate == null ? null : (Date) timer1.lastDate.clone();
		this.nextDate = timer1.nextDate;
		parseTimes(timer1.getTimesText());
		this.count = timer1.count;
		this.index = timer1.index;
		this.description = timer1.description;
		this.notes = timer1.notes;
		this.weekdays = timer1.weekdays;
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so on Tuesday (3) weekdays.charAt(2) is
	 * checked.
	 */
	@Override
	public final boolean isScheduledToday() {
		// Check if scheduled for today
		Calendar date = Calendar.getInstance();
		int day = date.get(Calendar.DAY_OF_WEEK);
		return (0 < day && day < 8) && (weekdays.charAt(day - 1) == '1');
	}

	public final Date getStartDate() {
		return startDate;
	}

	/**
	 * Changes the passed Date itself, moving it to midnight of its day, and keeps that object as
	 * the start.
	 */
	public final void setStartDate(Date value) {
		startDate = value;
		startDate.setHours(0);
		startDate.setMinutes(0);
		startDate.setSeconds(0);
	}

	public final Date getLastDate() {
		return lastDate;
	}

	@Override
	public final Date getNextDate() {
		return nextDate;
	}

	@Override
	public final boolean updateNext() {
		// Stays false with nothing changed when there are no times or no enabled weekday;
		// otherwise lastDate takes the old nextDate and true is returned.
		boolean updated = false;
		// With no weekday enabled no day would ever match, so nothing is scheduled.
		if (dayTimes.size() != 0 && weekdays.indexOf('1') >= 0) {
			Collections.sort(dayTimes, timeComparator);
			Date now = new Date();
			// A start date still in the future becomes the search origin, that is, midnight of
			// that day.
			if (!startDate.before(now)) {
				now = startDate;
			}
			lastDate.setTime(nextDate.getTime());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now.getTime());
			// Seconds are zeroed on the candidate but not on now, so a time in the current minute
			// counts as passed: at 8:00:30, 8:00 is skipped.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			boolean scheduled;
			// With weekdays "0111110", times 8:00 and 18:00 and now Friday 19:00: Friday 18:00 has
			// passed, Saturday and Sunday 8:00 fall on disabled days, so Monday 8:00 is chosen.
			do {
				// Takes the first time of this day not before now; if all have passed, nextDate is
				// left at the day's last time, which the loop condition then rejects.
				for (int i = 0; i < dayTimes.size(); i++) {
					cal.set(Calendar.HOUR_OF_DAY,
							((DayTime) dayTimes.get(i)).getHour());
					cal.set(Calendar.MINUTE,
							((DayTime) dayTimes.get(i)).getMinute());
					nextDate = cal.getTime();
					if (now.after(nextDate))
						continue;
					break;
				}
				updated = true;
				// Moves the candidate day forward; the weekday test below still uses nextDate, the
				// day just tried.
				cal.add(Calendar.DATE, 1);
				// Check if scheduled for the weekday of next date
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTime(nextDate);
				int day = nextCal.get(Calendar.DAY_OF_WEEK);
				scheduled = (0 < day && day < 8)
						&& (weekdays.charAt(day - 1) == '1');
			} while (!scheduled || now.after(nextDate));
		}
		return updated;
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

	/**
	 * Writes each time as "H:M" with no zero padding, one per line in list order, or "..." when
	 * empty; parseTimes reads this format back.
	 */
	public final String getTimesText() {
		if (dayTimes.size() != 0) {
			StringBuilder strbld = new StringBuilder();
			Iterator iter = dayTimes.iterator();
			while (iter.hasNext()) {
				DayTime dayTime = (DayTime) iter.next();
				strbld.append("\n");
				strbld.append(String.format("%d:%d",
						dayTime.getHour(),
						dayTime.getMinute()));
			}
			return strbld.substring(1);
		} else
			return "...";
	}

	/**
	 * Formats each time's next occurrence with the given format, one per line, or "..." when the
	 * list is empty.
	 */
	public final String formatTimes(java.text.DateFormat timeformat) {
		if (dayTimes.size() != 0) {
			StringBuilder strbld = new StringBuilder();
			Iterator iter = dayTimes.iterator();
			while (iter.hasNext()) {
				strbld.append("\n");
				strbld.append(timeformat.format(((DayTime) iter.next())
						.nextOccurrence()));
			}
			return strbld.substring(1);
		} else
			return "...";
	}

	/**
	 * Replaces the whole list; "..." means no times. Each line must hold "H:M", optionally
	 * followed by a space and more text, and the list ends sorted by next occurrence from now.
	 */
	private void parseTimes(String times) {
		dayTimes.clear();
		if (!times.equals("...")) {
			String[] timesList = times.split("\n");
			for (String dayTimeText : timesList) {
				DayTime dayTime = new DayTime(dayTimeText);
				dayTimes.add(dayTime);
			}
			Collections.sort(dayTimes, dateComparator);
		}
	}

	public final ArrayList getDayTimes() {
		return dayTimes;
	}

	public final void setDayTimes(ArrayList dayTimes) {
		this.dayTimes = dayTimes;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("Timer:")
				.append("\nName: " + name).append("\nType: " + type)
				.append("\nActivated: " + activated)
				.append("\nStart: " + startDate).append("\nLast: " + lastDate)
				.append("\nNext: " + nextDate)
				.append("\nTimes: " + getTimesText())
				.append("\nDOW: " + weekdays);
		return buffer.toString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ToDAlarmTimer createFromParcel(Parcel p) {
			return new ToDAlarmTimer(p);
		}

		public ToDAlarmTimer[] newArray(int size) {
			return new ToDAlarmTimer[size];
		}
	};

	public ToDAlarmTimer() {
		this(-1L, "", "", new Date(), "...", "0", "0", "1111111");
	}

	/**
	 * Times go out as text and are rebuilt by parseTimes on reading. lastDate must be non-null
	 * here, and a null nextDate is written as 0 and read back as null. The order must match the
	 * parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(name);
		p.writeString(label);
		p.writeString(getTimesText());
		p.writeLong(timerId);
		p.writeLong(startDate.getTime());
		p.writeLong(lastDate.getTime());
		p.writeLong((nextDate == null) ? 0 : nextDate.getTime());
		p.writeInt(type);
		p.writeBooleanArray(new boolean[] { activated, skipped });
		p.writeInt(count);
		p.writeInt(index);
		p.writeString(description);
		p.writeString(notes);
		p.writeString(weekdays);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ToDAlarmTimer(Parcel p) {
		name = p.readString();
		label = p.readString();
		parseTimes(p.readString());
		timerId = p.readLong();
		// The start goes through setStartDate, so it is moved to midnight again.
		setStartDate(new Date(p.readLong()));
		long timestamp = p.readLong();
		lastDate = (timestamp == 0) ? null : new Date(timestamp);
		timestamp = p.readLong();
		nextDate = (timestamp == 0) ? null : new Date(timestamp);
		type = p.readInt();
		boolean[] b = p.createBooleanArray();
		activated = b[0];
		skipped = b[1];
		count = p.readInt();
		index = p.readInt();
		description = p.readString();
		notes = p.readString();
		weekdays = p.readString();
		Log.d(getClass().getName(), "CREATED FROM PARCEL\n" + toString());
	}

	/**
	 * Cancel then set under a PendingIntent whose request code is the id cast to int leaves one
	 * alarm for this timer at nextDate, set exactly from API 19 where a plain set may be deferred.
	 * nextDate must be non-null.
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
		if (Build.VERSION.SDK_INT >= 19) {
			am.setExact(AlarmManager.RTC_WAKEUP, this.nextDate.getTime(), pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, this.nextDate.getTime(), pi);
		}
	}

	/**
	 * Matches scheduleAlarm's PendingIntent by the same target and request code, so the alarm set
	 * there is removed.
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
		StringBuilder schedule = (index < count) ? new StringBuilder(" (")
				.append(index + 1).append("/").append(count).append(") ")
				: new StringBuilder(" (∞) ");
		if (index < count)
			return schedule.toString(); // " (1/1) " or " (1/3) "
		else {
			// Timers that are not counted show " (∞) " and a newline, then either the everyday
			// string for "1111111" or short weekday names listed from the locale's first day of
			// week.
			schedule = new StringBuilder(" (∞) \n");
			StringBuilder buffer = new StringBuilder();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONDAY is 2, and any other first day is listed from Sunday.
			// getShortWeekdays is indexed 1 (Sunday) to 7 (Saturday), which is the weekdays
			// position plus one.
			int firstdow = cal.getFirstDayOfWeek();
			String[] weekdaytext = new DateFormatSymbols().getShortWeekdays();
			String schedulelabel = "";
			if (this.weekdays != null && this.weekdays.equals("1111111")) {
				schedulelabel = TimerListActivity.getAppContext().getResources()
						.getString(R.string.dovEveryday);
			} else {
				if (firstdow == 2) { // Monday First
					if (this.weekdays.charAt(1) == '1')
						buffer.append(" " + weekdaytext[2]);
					if (this.weekdays.charAt(2) == '1')
						buffer.append(" " + weekdaytext[3]);
					if (this.weekdays.charAt(3) == '1')
						buffer.append(" " + weekdaytext[4]);
					if (this.weekdays.charAt(4) == '1')
						buffer.append(" " + weekdaytext[5]);
					if (this.weekdays.charAt(5) == '1')
						buffer.append(" " + weekdaytext[6]);
					if (this.weekdays.charAt(6) == '1')
						buffer.append(" " + weekdaytext[7]);
					if (this.weekdays.charAt(0) == '1')
						buffer.append(" " + weekdaytext[1]);
				} else { // Sunday First
					if (this.weekdays.charAt(0) == '1')
						buffer.append(" " + weekdaytext[1]);
					if (this.weekdays.charAt(1) == '1')
						buffer.append(" " + weekdaytext[2]);
					if (this.weekdays.charAt(2) == '1')
						buffer.append(" " + weekdaytext[3]);
					if (this.weekdays.charAt(3) == '1')
						buffer.append(" " + weekdaytext[4]);
					if (this.weekdays.charAt(4) == '1')
						buffer.append(" " + weekdaytext[5]);
					if (this.weekdays.charAt(5) == '1')
						buffer.append(" " + weekdaytext[6]);
					if (this.weekdays.charAt(6) == '1')
						buffer.append(" " + weekdaytext[7]);
				}
				// Drops the leading space; "0111110" with Monday first gives "Mon Tue Wed Thu Fri"
				// in an English locale, and "0000000" gives an empty label.
				schedulelabel = (buffer.length() > 0) ? buffer.toString()
						.substring(1) : "";
			}
			return schedule.append(schedulelabel).toString();
		}
	}

	@Override
	public final String getDescription() {
		return description;
	}

	public final void setDescription(String value) {
		description = value;
	}

	@Override
	public final String getNotes() {
		return notes;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}

	public final String getWeekdays() {
		return weekdays;
	}

	public final void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}

	/**
	 * Same column layout as IntervalAlarmTimer's cursor constructor, except that the times come
	 * from column 10 as text and weekdays from column 15; column 9 is not read. A date that fails
	 * to parse prints the stack trace and leaves that date and the ones after it unset.
	 */
	public ToDAlarmTimer(Cursor cursor) {
		timerId = cursor.getLong(0);
		type = cursor.getInt(1);
		activated = (cursor.getInt(2) == 1);
		skipped = (cursor.getInt(3) == 1);
		name = cursor.getString(4);
		label = cursor.getString(5);
		try {
			setStartDate(TimerStore.dateFormat.parse(cursor.getString(6)));
			lastDate = TimerStore.dateFormat.parse(cursor.getString(7));
			nextDate = TimerStore.dateFormat.parse(cursor.getString(8));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		parseTimes(cursor.getString(10));
		count = cursor.getInt(11);
		index = cursor.getInt(12);
		description = cursor.getString(13);
		notes = cursor.getString(14);
		weekdays = cursor.getString(15);
	}
}
