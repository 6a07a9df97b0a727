/*
 * Positive-button handler of the activation prompt: it flips the selected timer's activated flag,
 * arms or disarms its alarm to match, saves the timer, redraws the list and asks for a backup.
 */
package com.jalralio.anytimerpr;

import android.content.DialogInterface;

final class ActivateConfirmListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    ActivateConfirmListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
	activity.selectedTimer.setActivated(!activity.selectedTimer.isActivated());

	if (activity.selectedTimer.isActivated())
	    {
		// The next alarm time is recomputed before scheduling, so scheduleAlarm works from the
		// fresh value.
		activity.selectedTimer.updateNext();
		activity.selectedTimer.scheduleAlarm();
	    }
	else
	    activity.selectedTimer.cancelAlarm();

	// The store is opened only for this write and closed right after it.
	activity.timerDatabase.open();
	activity.timerDatabase.updateTimer(activity.selectedTimer);
	activity.timerDatabase.close();
	activity.timerAdapter.notifyDataSetChanged();

	activity.notifyBackupChanged();
    }
}
