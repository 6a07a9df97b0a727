package com.jalralio.anytimerpr;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Comparator;

/**
 * Sorts by name. It returns 0 when either timer is null, so such pairs get no defined order.
 */
final class NameComparator implements Comparator
{
	final TimerListActivity activity;

	NameComparator(TimerListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final int compare(Object arg0, Object arg1)
	{
		int result = 0;
		AlarmTimer timer1 = (AlarmTimer) arg0;
		AlarmTimer timer2 = (AlarmTimer) arg1;

		if ((timer1 != null) && (timer2 != null))
			result = timer1.getName().compareTo(timer2.getName());

		return result;
	}
}
