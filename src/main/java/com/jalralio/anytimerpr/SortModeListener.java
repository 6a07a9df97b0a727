/*
 * Applies a pick from the sort menu: positions 0 to 3 are start, name, next and type, matching the
 * order of the activity's comparator array.
 */
package com.jalralio.anytimerpr;

import android.content.DialogInterface;

final class SortModeListener implements DialogInterface.OnClickListener {
    final TimerListActivity activity;

    SortModeListener(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
			activity.applySortMode(item);
    }
}
