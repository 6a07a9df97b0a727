/*
 * Wraps the timers table with insert, update, delete and query calls. A caller must call open()
 * first: it creates the helper and a writable database and keeps both in fields that all other
 * methods use, and close() releases them through the helper. Inserts and updates build their rows
 * through the shared toContentValues, which stores dates as text via the static dateFormat.
 * updateTimer maps the two timer subclasses onto the same columns, each leaving one column
 * (interval or times) at a filler value.
 */
package com.jalralio.anytimerpr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalralio.anytimerpr.model.AlarmTimer;
import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimerStore {

    private Context context;
    private TimerOpenHelper helper;
    private SQLiteDatabase database;

    /**
     * Produces 24-hour text with second resolution. Text in this zero-padded form sorts as strings
     * in time order.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TimerStore(Context c) {
        context = c;

    }

    /**
     * Must run before every other method because it sets helper and database. It returns this so
     * that a call like new TimerStore(c).open() can be chained.
     */
    public final TimerStore open() {
        helper = new TimerOpenHelper(context);
        database = helper.getWritableDatabase();

        return this;
    }

    /**
     * Requires open() to have run, since helper is only assigned there.
     */
    public final void close() {
        helper.close();
        Log.d(this.getClass().getName(), "Database CLOSED");
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails. _id is not
     * supplied, so the table's autoincrement assigns it.
     */
    public final long insertTimer(int type, int activated, int skipped, String name, String rem, Date start, Date last, Date next,
                            long interval, String times, int runs, int elapsed, String notifyType, String soundPath, String weekDays){

        ContentValues initialValues = toContentValues(type, activated, skipped, name, rem, start, last, next,
                interval, times, runs, elapsed, notifyType, soundPath, weekDays);

        return database.insert("timers", null, initialValues);
    }


    /**
     * Returns true only when a row was changed. An AlarmTimer that is neither subclass matches no
     * branch, so nothing is written and false is returned.
     */
    public final boolean updateTimer(AlarmTimer timer){
        boolean ret = false;

        Log.d(this.getClass().getName(), "UPDATED TIMER " + timer.toString());

        if ( timer instanceof IntervalAlarmTimer ) {

            final IntervalAlarmTimer iTimer = (IntervalAlarmTimer) timer;

            // Booleans are written as 1 or 0 to fit the integer activated and skipped columns.
            ret = updateRow(
                    iTimer.getTimerId(),     // _id
                    iTimer.getType(),     // type
                    (iTimer.isActivated())?1:0,       // activated
                    (iTimer.isSkipped())?1:0,       // skipped

                    iTimer.getName(),     // name
                    iTimer.getLabel(),     // rem
                    iTimer.getStartDate(),     // start
                    iTimer.getLastDate(),     // last run
                    iTimer.getNextDate(),   // next run
                    iTimer.getInterval(),     // interval
                    " ",     // alarm times, interval timers use none
                    iTimer.getCount(),     // runs
                    iTimer.getIndex(),     // elapsed
                    iTimer.getDescription(),     // notifyType
                    iTimer.getNotes(),     // soundPath
                    iTimer.getTag()      // day of week
            );

        } else if ( timer instanceof ToDAlarmTimer ) {

            final ToDAlarmTimer iTimer = (ToDAlarmTimer) timer;

            // Uses the same column order as the interval branch and differs only in interval,
            // times and the source of the weekday text.
            ret = updateRow(
                    iTimer.getTimerId(),     // _id
                    iTimer.getType(),     // type
                    (iTimer.isActivated())?1:0,       // activated
                    (iTimer.isSkipped())?1:0,       // skipped
                    iTimer.getName(),     // name
                    iTimer.getLabel(),     // rem
                    iTimer.getStartDate(),     // start
                    iTimer.getLastDate(),     // last run
                    iTimer.getNextDate(),   // next run
                    0,              // interval
                    iTimer.getTimesText(),     // alarm times
                    iTimer.getCount(),     // runs
                    iTimer.getIndex(),     // elapsed
                    iTimer.getDescription(),     // notifyType
                    iTimer.getNotes(),     // soundPath
                    iTimer.getWeekdays()      // day of week
            );
        }

        return ret;
    }

    /**
     * The id is placed directly into the where clause. The result is true when update reports at
     * least one affected row, so an unknown id yields false.
     */
    private boolean updateRow(long rowId, int type, int activated, int skipped, String name, String rem, Date start, Date last, Date next,
                              long interval, String times, int runs, int elapsed, String notifyType, String soundPath, String weekDays) {

        ContentValues updateValues = toContentValues(type, activated, skipped, name, rem, start, last, next,
                interval, times, runs, elapsed, notifyType, soundPath, weekDays);

        return database.update("timers", updateValues, "_id=" + rowId, null) > 0;
    }

    /**
     * Returns true only if a row with this id existed and was removed.
     */
    public final boolean deleteTimer(long id){
        return database.delete("timers", "_id" + "=" + id, null) > 0 ;
    }

    /**
     * Returns a cursor positioned before the first row, with every column in schema order. The
     * caller owns the cursor.
     */
    public final Cursor getAllTimers() {
        return database.query(
                "timers",
                new String[] { "_id", "type", "activated", "skipped", "name", "rem", "astart", "alast", "anext",
                        "interval", "times", "runs", "elapsed", "notify_type", "sound_path", "day_of_week"
                }, null, null, null, null, null);
    }

    public final Cursor getTimer(long rowId) {
        // Because _id is the primary key, the result holds at most one row, whatever the distinct
        // flag.
        Cursor mCursor = database.query(true, "timers",
                new String[] { "_id", "type", "activated", "skipped", "name", "rem", "astart", "alast", "anext",
                        "interval", "times", "runs", "elapsed", "notify_type", "sound_path", "day_of_week"
                }, "_id=" + rowId, null, null, null, null, null);
        // moveToFirst returns false on an empty result, and that value is ignored. For an unknown
        // id the cursor comes back with no current row, so callers must check its count.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
		return mCursor;
	}


    /**
     * Keys must match the column names in TimerOpenHelper.onCreate. _id is left out, so an update
     * keeps the row id and an insert gets a new one.
     */
    private static ContentValues toContentValues(int type, int activated, int skipped, String name, String rem, Date start, Date last, Date next,
                                          long interval, String times, int runs, int elapsed, String notifyType, String soundPath, String weekDays){

        ContentValues initialValues = new ContentValues();

        initialValues.put("type", type);
        initialValues.put("activated", activated);
        initialValues.put("skipped", skipped);
        initialValues.put("name", name);
        initialValues.put("rem", rem);
        // The code has no null branch for the three dates, so each is always formatted into text.
        initialValues.put("astart", dateFormat.format(start));
        initialValues.put("alast", dateFormat.format(last));
        initialValues.put("anext", dateFormat.format(next));
        initialValues.put("interval", interval);
        initialValues.put("times", times);
        initialValues.put("runs", runs);
        initialValues.put("elapsed", elapsed);
        initialValues.put("notify_type", notifyType);
        initialValues.put("sound_path", soundPath);
        initialValues.put("day_of_week", weekDays);

        return initialValues;
    }

}
