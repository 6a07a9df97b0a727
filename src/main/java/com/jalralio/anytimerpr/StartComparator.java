/*
 * Orders timers by ascending timer id.
 */
package com.jalralio.anytimerpr;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Comparator;

final class StartComparator implements Comparator {
    final TimerListActivity activity;

    StartComparator(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final int compare(Object t1, Object t2) {
			int result = 0;
			AlarmTimer timer1 = (AlarmTimer) t1;
			AlarmTimer timer2 = (AlarmTimer) t2;

			// Ids 3 and 7 give 3 - 7 = -4, so the timer with id 3 sorts first; a null timer
			// compares as equal.
			if ((timer1 != null) && (timer2 != null))
				result = (int) (timer1.getTimerId() - timer2.getTimerId());

			return result;
    }
}
