/*
 * Background-thread body that calls loadTimers, which reads every timer, closes the store and
 * posts a UI refresh.
 */
package com.jalralio.anytimerpr;

final class LoadTimersTask implements Runnable {
    final TimerListActivity activity;

    LoadTimersTask(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
	activity.loadTimers();
    }
}
