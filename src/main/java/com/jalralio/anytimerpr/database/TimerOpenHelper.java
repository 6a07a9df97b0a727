/*
 * Manages the SQLite database that holds the single timers table. onCreate builds the full current
 * schema for a fresh install, and onUpgrade brings an older database forward by adding columns,
 * one version step at a time. SQLiteOpenHelper compares the stored version with databaseVersion
 * when the database is first opened and calls one of them.
 */
package com.jalralio.anytimerpr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TimerOpenHelper extends SQLiteOpenHelper {
    private final static String databaseName = "anytimers";
    /**
     * Raising this number requires a matching block in onUpgrade and the same column in onCreate,
     * because a fresh install gets only the onCreate schema and never runs onUpgrade.
     */
    private final static int databaseVersion = 6;

    public TimerOpenHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    // creates the current schema
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // notify_type, sound_path and day_of_week carry the same defaults as the ALTER statements
        // in onUpgrade, so new and upgraded databases fill those columns alike.
        String createTable = "create table timers (" +
                "_id integer primary key autoincrement, " +              // primary key
                "type integer not null, " +
                "activated integer not null, " +
                "skipped integer not null, " +
                "name text not null, " +
                "rem text, " +                                  // remark
                "astart text, " +                               // alarm started
                "alast text, " +                                // alarm last run
                "anext text, " +                                // alarm next run
                "interval integer, " +
                "times text, " +
                "runs integer not null, " +
                "elapsed integer not null, " +
                "notify_type text default '0' not null, " +
                "sound_path text default '0' not null, " +
                "day_of_week text default '1111111' not null" +
                ");";

        database.execSQL(createTable);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The version blocks below are plain ifs, not else-ifs, so they run in sequence. For
        // example, oldVersion 2 runs all four blocks, while oldVersion 4 runs only the blocks for
        // versions 5 and 6.
        if (oldVersion < newVersion) {

            // columns added in version 3
            if (oldVersion < 3) {
                // SQLite accepts an added NOT NULL column only with a non-null default, and
                // existing rows receive 0 here.
                String addRuns = "ALTER TABLE timers ADD COLUMN runs INTEGER DEFAULT 0 NOT NULL ";
                String addElapsed = "ALTER TABLE timers ADD COLUMN elapsed INTEGER DEFAULT 0 NOT NULL ";

                db.execSQL(addRuns);
                db.execSQL(addElapsed);
            }

            // columns added in version 4
            if (oldVersion < 4) {
                String addNotifyType = "ALTER TABLE timers ADD COLUMN notify_type TEXT DEFAULT '0' NOT NULL";
                String addSoundPath = "ALTER TABLE timers ADD COLUMN sound_path TEXT DEFAULT '0' NOT NULL";

                db.execSQL(addNotifyType);
                db.execSQL(addSoundPath);
            }

            // column added in version 5
            if (oldVersion < 5) {
                // Existing rows receive the same default that onCreate uses for this column.
                String addDayOfWeek = "ALTER TABLE timers ADD COLUMN day_of_week TEXT DEFAULT '1111111' NOT NULL";
                db.execSQL(addDayOfWeek);
            }

            // column added in version 6
            if (oldVersion < 6) {
                String addSkipped = "ALTER TABLE timers ADD COLUMN skipped INTEGER DEFAULT 0 NOT NULL";
                db.execSQL(addSkipped);
            }

        }
    }

    /**
     * Returns the same name that the constructor passes to the super class.
     */
    public String getDatabaseName() {
		return databaseName;
	}
}
