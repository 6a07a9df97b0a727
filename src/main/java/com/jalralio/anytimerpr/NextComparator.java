/*
 * Orders timers by their next alarm date, using the natural order of the values that getNextDate
 * returns.
 */
package com.jalralio.anytimerpr;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Comparator;

final class NextComparator implements Comparator {
    final TimerListActivity activity;

    NextComparator(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final int compare(Object t1, Object t2) {
			int result = 0;
			AlarmTimer timer1 = (AlarmTimer) t1;
			AlarmTimer timer2 = (AlarmTimer) t2;

			// When either timer is null the pair compares as equal, so its place in the sort is
			// left undefined.
			if ((timer1 != null) && (timer2 != null))
				result = timer1.getNextDate().compareTo(timer2.getNextDate());

			return result;
    }
}
