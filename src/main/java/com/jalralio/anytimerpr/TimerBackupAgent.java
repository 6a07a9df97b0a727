package com.jalralio.anytimerpr;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.jalralio.anytimerpr.database.TimerOpenHelper;

/**
 * Backs up the timers database and the preferences; TimerListActivity.notifyBackupChanged asks
 * for a backup after changes.
 */
public class TimerBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		// FileBackupHelper names files relative to getFilesDir(); the databases folder is its sibling.
		addHelper("database", new FileBackupHelper(this, "../databases/" + new TimerOpenHelper(this).getDatabaseName()));
		// the default shared preferences and TimerListActivity's "prefs"
		addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences", "prefs"));
	}
}
