/*
 * Round-trips both timer kinds through TimerStore on the test app's database. Raw rows are
 * captured as text right after insert. Model objects are then built from cursors and written back
 * unchanged, and each row must match its capture exactly. The test then changes fields, deletes a
 * row, and checks that a second delete or an update of the gone row returns false.
 */
package com.jalralio.anytimerpr.database;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerStoreTest {
	private static String[] row(TimerStore store, long id) {
		Cursor c = store.getTimer(id);
		// Every column is read as a string, so rows compare with assertArrayEquals whatever their
		// stored types.
		String[] row = new String[c.getColumnCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = c.getString(i);
		c.close();
		return row;
	}

	// both kinds insert, read back through the cursor constructors, save unchanged as inserted, update and delete
	@Test
	public void storeRoundTrip() throws Exception {
		TimerStore store = new TimerStore(RuntimeEnvironment.getApplication()).open();
		Date start = TimerStore.dateFormat.parse("2031-03-04 08:15:00");
		Date last = TimerStore.dateFormat.parse("2031-03-05 09:45:00");
		Date next = TimerStore.dateFormat.parse("2031-03-05 11:15:00");
		Date day = TimerStore.dateFormat.parse("2031-03-04 00:00:00");
		// Argument order, as the asserts below map it: type, activated, skipped, name, label,
		// start, last, next, interval, times, count, index, description, notes, weekdays.
		long i = store.insertTimer(0, 1, 0, "Tea", "hot", start, last, next, 90, " ", 5, 2, "2", "content://x/7", "");
		long d = store.insertTimer(1, 0, 1, "Nap", "", day, last, next, 0, "7:30", 0, 0, "1", "0", "0111110");
		String[] rowI = row(store, i), rowD = row(store, d);

		Cursor c = store.getTimer(i);
		IntervalAlarmTimer it = new IntervalAlarmTimer(c);
		c.close();
		assertEquals("Tea|hot|true|false|90|5|2|2|content://x/7", it.getName() + "|" + it.getLabel() + "|" + it.isActivated()
				+ "|" + it.isSkipped() + "|" + it.getInterval() + "|" + it.getCount() + "|" + it.getIndex() + "|"
				+ it.getDescription() + "|" + it.getNotes());
		assertEquals(start, it.getStartDate());
		assertEquals(last, it.getLastDate());
		assertEquals(next, it.getNextDate());
		c = store.getTimer(d);
		ToDAlarmTimer dt = new ToDAlarmTimer(c);
		c.close();
		assertEquals("Nap|false|true|7:30|0111110|1|0", dt.getName() + "|" + dt.isActivated() + "|" + dt.isSkipped() + "|"
				+ dt.getTimesText() + "|" + dt.getWeekdays() + "|" + dt.getDescription() + "|" + dt.getNotes());
		assertEquals(day, dt.getStartDate());

		// An unchanged save must rewrite identical columns, which proves the cursor constructors
		// drop nothing.
		assertTrue(store.updateTimer(it));
		assertArrayEquals(rowI, row(store, i));
		assertTrue(store.updateTimer(dt));
		assertArrayEquals(rowD, row(store, d));

		dt.setName("Siesta");
		dt.setActivated(true);
		dt.setIndex(1);
		assertTrue(store.updateTimer(dt));
		// Column 4 holds the name, 2 the activated flag and 12 the index.
		assertEquals("Siesta", row(store, d)[4]);
		assertEquals("1", row(store, d)[2]);
		assertEquals("1", row(store, d)[12]);

		assertTrue(store.deleteTimer(i));
		c = store.getTimer(i);
		assertEquals(0, c.getCount());
		c.close();
		// The second delete finds no row, and the update of the deleted interval timer likewise
		// returns false, while the other row is untouched.
		assertFalse(store.deleteTimer(i));
		assertFalse(store.updateTimer(it));
		assertEquals("Siesta", row(store, d)[4]);
		store.close();
	}
}
