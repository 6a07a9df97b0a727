package com.jalralio.anytimerpr.model;

import android.os.Parcelable;

import java.util.Date;

/**
 * Implemented by IntervalAlarmTimer (type 0) and ToDAlarmTimer (type 1). Both implementations'
 * copyFrom cast the argument to their own class, so source and target must be the same kind of
 * timer.
 */
public interface AlarmTimer extends Parcelable {
	/**
	 * Update all the data of alarm timer
	 * @param timer
	 */
	void copyFrom(AlarmTimer timer);
	
	/**
	 * Get count of repetitions (0 for non-stop)
	 * @return
	 */
	int getCount();
	
	/**
	 * Get index of current repetition
	 * @return
	 */
	int getIndex();

	/**
	 * Get type of timer (0: IntervalTimer, 1: ToDTimer)
	 * @return
	 */
	int getType();

	/**
	 * Get the name of timer
	 * @return
	 */
	String getName();

	/**
	 * Get the label of timer
	 * @return
	 */
	String getLabel();

	/**
	 * Get next occurrence datetime of timer
	 * @return
	 */
	Date getNextDate();

	/**
	 * get current timerId
	 * @return
	 */
	long getTimerId();

	/**
	 * Set the timerId
	 * @param timerId
	 */
	void setTimerId(Long timerId);
	
	/**
	 * Update next occurrence of the timer
	 * @return
	 */
	boolean updateNext();

	/**
	 * Check if timer is active
	 * @return
	 */
	boolean isActivated();

	/**
	 * Change activation state of the timer
	 */
	void setActivated(boolean activated);

	/**
	 * Check if timer is scheduled for today
	 * @return
	 */
	boolean isScheduledToday();
	
	/**
	 * Check if timer is skipped
	 * @return
	 */
	boolean isSkipped();

	/**
	 * Change skipped state of the timer
	 */
	void setSkipped(boolean skipped);
	
	/**
	 * Schedule alarm for the future occurrence of this alarm timer
	 */
	void scheduleAlarm();
	
	/**
	 * Cancel scheduled alarm for this timer
	 */
	void cancelAlarm();
	
	/**
	 * Get schedule label
	 * @return
	 */
	String getScheduleLabel();
	
	/**
	 * Get description of alarm timer
	 * @return
	 */
	String getDescription();
	
	/**
	 * Set index of current repetition
	 */
	void setIndex(int index);
	
	/**
	 * The no-argument constructors of both implementations set notes to "0".
	 */
	String getNotes();

	@Override
	String toString();
}
