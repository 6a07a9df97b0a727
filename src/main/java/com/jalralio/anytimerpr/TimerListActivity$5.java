package com.jalralio.anytimerpr;

/**
 * Initial load task, started from onCreate after the database is opened.
 */
final class TimerListActivity$5 implements Runnable {
    final TimerListActivity activity;

    TimerListActivity$5(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
	activity.loadTimers();
    }
}
