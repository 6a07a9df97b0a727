/*
 * Negative-button handler of the activation prompt: it leaves the selected timer as it is, redraws
 * the list through its adapter, then closes the dialog.
 */
package com.jalralio.anytimerpr;

import android.content.DialogInterface;

final class ActivateCancelListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    ActivateCancelListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	activity.timerAdapter.notifyDataSetChanged();
	dialog.cancel();
    }
}
