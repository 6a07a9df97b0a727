package com.jalralio.anytimerpr;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Collections;

/**
 * Must run on the UI thread because it changes adapters. It re-sorts timers, rebuilds the adapter
 * in that order with fresh next dates, fills the two menu adapters once and closes the loading
 * dialog.
 */
final class RefreshTask implements Runnable {
    final TimerListActivity activity;

    RefreshTask(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
	// 1. sort the list
	// 2. clean list adapter
	// 3. update elements of the timers list
	// 4. refresh ListAdapter
	// The worker that loads the timers fills the same list, so the two take turns.
	synchronized (activity.timers) {
	    Collections.sort(activity.timers, activity.sortComparator);

	    if ((activity.timers != null) && (activity.timers.size() > 0)) {
		activity.timerAdapter.notifyDataSetChanged();
		activity.timerAdapter.clear();

		for (int i = 0; i < activity.timers.size(); i++) {
		    AlarmTimer timer = activity.timers.get(i);

		    // recalculate the next alarm time before showing the timer
		    timer.updateNext();

		    activity.timerAdapter.add(timer);
		}
		activity.timerAdapter.notifyDataSetChanged();
	    }
	}

	// Menu adapters are filled only while empty, so repeated refreshes add no duplicates. The
	// order of entries defines the item indices the create and sort dialogs act on.
	if (activity.addTimerMenuAdapter.getCount() == 0) {
	    activity.addTimerMenuAdapter.notifyDataSetChanged();
	    activity.addTimerMenuAdapter.add(activity.resources.getString(R.string.createIntervalTimerITM));
	    activity.addTimerMenuAdapter.add(activity.resources.getString(R.string.createToDTimerITM));
	    activity.addTimerMenuAdapter.notifyDataSetChanged();
	}
	if (activity.sortMenuAdapter.getCount() == 0) {
	    activity.sortMenuAdapter.notifyDataSetChanged();
	    activity.sortMenuAdapter.add(activity.resources.getString(R.string.srtByStart));
	    activity.sortMenuAdapter.add(activity.resources.getString(R.string.srtByName));
	    activity.sortMenuAdapter.add(activity.resources.getString(R.string.srtByNext));
	    activity.sortMenuAdapter.add(activity.resources.getString(R.string.srtByType));
	    activity.sortMenuAdapter.notifyDataSetChanged();
	}

	// dismiss the loading dialog, ignoring any failure
	try {
	    // The field is set to null so later refreshes skip it. dismiss can throw once the activity
	    // window is gone, and that is ignored.
	    if (activity.loadingDialog != null) {
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
	    }
	} catch (Exception e) {}
    }
}
