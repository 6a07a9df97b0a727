/*
 * Negative-button handler of the delete prompt: it keeps the timer, redraws the list through its
 * adapter and closes the dialog.
 */
package com.jalralio.anytimerpr;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    DeleteCancelListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	activity.timerAdapter.notifyDataSetChanged();
	dialog.cancel();
    }
}
