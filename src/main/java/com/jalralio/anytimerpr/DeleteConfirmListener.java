/*
 * Positive-button handler of the delete prompt: it disarms the selected timer, drops it from the
 * in-memory list, refills the adapter from what remains, deletes its database row and asks for a
 * backup.
 */
package com.jalralio.anytimerpr;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    DeleteConfirmListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// A pending alarm is cancelled only when the timer is active, and this happens before the
	// timer leaves the list.
	if (activity.selectedTimer.isActivated())
	    activity.selectedTimer.cancelAlarm();
	activity.timers.remove(activity.selectedTimer);
	activity.timerAdapter.clear();

	// refill the adapter with the remaining timers
	for (int i = 0; i < activity.timers.size(); i++)
	    activity.timerAdapter.add(activity.timers.get(i));
	activity.timerDatabase.open();
	// The row is deleted by the timer's id, which the object still holds after it has left the
	// list.
	activity.timerDatabase.deleteTimer(activity.selectedTimer.getTimerId());
	activity.timerDatabase.close();
	activity.timerAdapter.notifyDataSetChanged();

	activity.notifyBackupChanged();
    }
}
