/*
 * Handles a pick from the create-timer menu: it builds an empty timer of the chosen kind, keeps it
 * as the activity's selected timer and opens the matching editor with that timer attached.
 */
package com.jalralio.anytimerpr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;

final class CreateTimerListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    CreateTimerListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
	Intent intent = null;
	Class<? extends Activity> activityClass = null;

	// create corresponding timer object
	switch (item) {
		// Item positions follow the create menu's order: 0 is the interval entry and 1 the
		// time-of-day entry.
		case 0:
		    activityClass = AddIntervalTimerActivity.class;
		    activity.selectedTimer = new IntervalAlarmTimer();
		    break;
		case 1:
		    activityClass = AddTodTimerActivity.class;
		    activity.selectedTimer = new ToDAlarmTimer();
		    break;
		default:
		    break;
		}

	// initialize intent and put timer object as extra
	intent = new Intent(activity, activityClass);
	// The editor returns its result under the same "Timer" key; the result handler copies it into
	// selectedTimer and, for request code 0, inserts it as a new row.
	intent.putExtra("Timer", activity.selectedTimer);

	// start timer editor activity
	activity.startActivityForResult(intent, 0);
    }
}
