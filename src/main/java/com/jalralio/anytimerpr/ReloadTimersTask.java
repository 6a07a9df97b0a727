/*
 * Thread body started by the reorder receiver; it reloads the list from the store that the
 * receiver opened beforehand.
 */
package com.jalralio.anytimerpr;

final class ReloadTimersTask implements Runnable {
    final ReorderReceiver receiver;

    ReloadTimersTask(ReorderReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public final void run() {
	receiver.activity.loadTimers();
    }
}
