package com.jalralio.anytimerpr;

/**
 * Worker task for the reorder receiver. loadTimers closes the database the receiver opened.
 */
final class TimerListActivity$1$1 implements Runnable {
    final TimerListActivity$1 receiver;

    TimerListActivity$1$1(TimerListActivity$1 receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public final void run() {
	receiver.activity.loadTimers();
    }
}
