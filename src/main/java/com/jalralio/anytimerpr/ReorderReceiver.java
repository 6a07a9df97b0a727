/*
 * Listens for REORDER_TIMER_LIST broadcasts and, once the activity has a store, reopens that store
 * and reloads the timers on a new thread.
 */
package com.jalralio.anytimerpr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReorderReceiver extends BroadcastReceiver {
    final TimerListActivity activity;

    ReorderReceiver(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
	if (intent.getAction().equals("REORDER_TIMER_LIST") && (activity.timerDatabase != null))
	    {
		// OPEN NEW DATABASE CONNECTION
		activity.timerDatabase.open();

		// The store has to be opened before the thread starts, because loadTimers reads from it
		// and then closes it.
		Thread thread = new Thread(null, new ReloadTimersTask(this), "MagentoBackground");
		thread.start();
	    }
    }
}
