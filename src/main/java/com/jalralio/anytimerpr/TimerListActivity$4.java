package com.jalralio.anytimerpr;

import android.content.DialogInterface;

/**
 * The clicked position is used directly as the sort mode index, 0-3.
 */
final class TimerListActivity$4 implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    TimerListActivity$4(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
			activity.applySortMode(item);
    }
}
