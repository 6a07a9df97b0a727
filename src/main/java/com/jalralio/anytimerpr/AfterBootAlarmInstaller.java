/*
 * Reacts to a broadcast by reading every stored timer and rebuilding each one from its type
 * column, either as an interval timer or as a time-of-day timer. It then recomputes the timer's
 * next run, writes the timer back to the store, and schedules its alarm only when it is activated.
 */
package com.jalralio.anytimerpr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralio.anytimerpr.database.TimerStore;
import com.jalralio.anytimerpr.model.AlarmTimer;
import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;

public class AfterBootAlarmInstaller extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TimerListActivity.setAppContext(context);
		TimerStore dbHelper = new TimerStore(context);
		dbHelper.open();
		Cursor cursor = dbHelper.getAllTimers();
		try {
			if (cursor.moveToFirst()) {
				AlarmTimer timer = null;
				do {
					// column 1 holds the timer type
					switch (cursor.getInt(1)) {
					case 0:
						timer = new IntervalAlarmTimer(cursor);
						break;
					case 1:
						timer = new ToDAlarmTimer(cursor);
						break;
					}
					timer.updateNext();
					dbHelper.updateTimer(timer);
					if (timer.isActivated()) {
						timer.scheduleAlarm();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			cursor.deactivate();
			dbHelper.close();
		}
	}
}
