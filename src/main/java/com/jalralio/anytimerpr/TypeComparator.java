/*
 * Subtracts the two timers' type values, so a negative result puts the first timer earlier; when
 * either timer is null the pair compares equal.
 */
package com.jalralio.anytimerpr;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Comparator;

/**
 * Orders timers by type, so interval timers (0) come before time-of-day timers (1).
 */
final class TypeComparator implements Comparator {
    final TimerListActivity activity;

    TypeComparator(TimerListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final int compare(Object t1, Object t2) {
			int result = 0;
			AlarmTimer timer1 = (AlarmTimer) t1;
			AlarmTimer timer2 = (AlarmTimer) t2;

			// For example, types 0 and 1 give 0 - 1 = -1.
			if ((timer1 != null) && (timer2 != null))
				result = timer1.getType() - timer2.getType();

			return result;
    }
}
