package com.jalralio.anytimerpr;

import android.content.DialogInterface;

/**
 * No on the activate dialog leaves the timer unchanged and only redraws the list.
 */
final class TimerListActivity$12 implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    TimerListActivity$12(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	activity.timerAdapter.notifyDataSetChanged();
	dialog.cancel();
    }
}
