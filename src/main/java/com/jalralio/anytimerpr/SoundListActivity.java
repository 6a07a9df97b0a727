/*
 * Lets the user pick a sound and hands the choice back to the caller in the "sound_path" extra.
 * onCreate builds a list of Hashtable rows, each holding a display name under "i_name" and a path
 * under "i_path". The first row is a default-from-settings entry and the second a silent entry,
 * followed by every file that AudioFileFilter accepts in a fixed set of storage and system
 * folders. The incoming path decides which row starts checked. Tapping a row stores its path and
 * previews it through one shared MediaPlayer; OK returns that path, Cancel returns
 * RESULT_CANCELED, and onDestroy frees the player.
 */
package com.jalralio.anytimerpr;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalralio.anytimerpr.ui.AudioFileFilter;
import com.jalralio.anytimerpr.ui.DisplayHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoundListActivity extends ListActivity {

	private Button okButton;
	private Button cancelButton;
	private List soundItems = new ArrayList();
	private Intent intent;
	private Context context;
	private int selectedIndex = 0;

	MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Returned unchanged by OK if no row is tapped, so the caller gets back the path it sent, or
	 * "0" if it sent none.
	 */
	String soundPath = "0";

	/**
	 * Scanned in this order, and file rows are appended in the same order. A folder that is
	 * missing or is not a directory is skipped.
	 */
	private static final String[] soundDirs = {
		Environment.getExternalStorageDirectory().getPath(),
		Environment.getExternalStorageDirectory().getPath() + "/Recordings",
		Environment.getExternalStorageDirectory().getPath() + "/Sounds",
		Environment.getExternalStorageDirectory().getPath() + "/ringtones",
		Environment.getExternalStorageDirectory().getPath() + "/alarms",
		Environment.getExternalStorageDirectory().getPath() + "/notifications",
		"/system/media/audio/ringtones",
		"/system/media/audio/notifications",
		"/system/media/audio/alarms"		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)  {

		// Applied before super.onCreate so that the theme is in place before any view is created.
		DisplayHelper.applyTheme(this);

		super.onCreate(savedInstanceState);

		this.context = getApplicationContext();

		// Setup layout
		setContentView(R.layout.sound_list);

		intent = getIntent();

		soundPath = intent.getStringExtra("sound_path");

		// With no incoming path, the default row at index 0 is checked. A path ending in the
		// silence resource id selects the silent row at 1. A file path is matched later, during
		// the scan, and an incoming "-1" or "-2" keeps index 0.
		if(soundPath == null) {
			soundPath = "0";
			selectedIndex = 0;
		} else if (soundPath.endsWith(String.valueOf(R.raw.silence))) {
			// Resource id of the silent sound
			selectedIndex = 1;
		}

		// Close button code
		okButton = (Button)findViewById(R.id.soundListOkBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the current choice into the intent that launched this screen and returns
				// that intent as the result.
				intent.putExtra("sound_path", soundPath);
				setResult(RESULT_OK, intent);

				if(mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				finish();
			}
		});

		// Close button code
		cancelButton = (Button)findViewById(R.id.soundListCancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, intent);

				if(mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				finish();
			}
		});

		// Get default sound id and labels
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		String prefSoundType = prefs.getString("prefSoundType", "0");
		String[] refSoundTypeEntries = getResources().getStringArray(R.array.refSoundTypeEntries);

		// "-1" and "-2" are sentinel paths that onListItemClick maps to the system default
		// notification sound and alarm sound. prefSoundType "1" selects the alarm sound, and any
		// other value selects the notification sound.
		String defaultId = "-1";
		String defaultLabel = refSoundTypeEntries[0];
		if(prefSoundType.equals("1")) {
			defaultId = "-2";
			defaultLabel = refSoundTypeEntries[1];
		}

		// Add Default from settings entry
		Hashtable item = new Hashtable();

		item.put("i_name", getText(R.string.defaultFromSettings) + "(" + defaultLabel + ")");
		item.put("i_path", defaultId);

		soundItems.add(item);

		// Add silent entry
		item = new Hashtable();

		item.put("i_name", ">>> " + getText(R.string.noSound) + " <<<");
		item.put("i_path", "android.resource://" + this.context.getPackageName() + "/" + R.raw.silence);

		soundItems.add(item);

		int i, f;
		// Starts at 2 because the default and silent rows take positions 0 and 1, so it holds the
		// list position of the next file row; for example, the third file found overall lands at
		// position 4.
		int count = 2;
		File root;
		File[] files;

		for(i=0; i < soundDirs.length; i++) {

			root = new File(soundDirs[i]);

			if(root.isDirectory()) {

				files = root.listFiles(new AudioFileFilter());

				if(files != null && files.length > 0) {
					for(f=0; f < files.length; f++) {

						item = new Hashtable();

						item.put("i_name", files[f].getName());

						String fpath = files[f].getAbsolutePath();

						item.put("i_path", fpath);

						// An exact string comparison with the absolute path. A path stored in any
						// other form is not matched, and the earlier choice of selectedIndex
						// stands.
						if(soundPath.equals(fpath)) {
							selectedIndex = count;
						}

						soundItems.add(item);

						count++;
					}
				}
			}
		}

		String[] listFrom = new String[] {"i_name"};
		int[] listTo = new int[] {R.id.text};

		// Fill the list view adapter
		ListAdapter adapter = new SimpleAdapter(
				this,
				soundItems,
				R.layout.sound_item,
				listFrom,
				listTo
				);

		setListAdapter(adapter);

		// Only marks the chosen row; nothing plays until a row is tapped.
		getListView().setItemChecked(selectedIndex, true);
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, OK, Cancel or the back key, the preview stops and the player
		// is freed.
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		selectedIndex = position;

		Hashtable item = (Hashtable)soundItems.get(position);
		soundPath = (String) item.get("i_path");

		String fpath = soundPath;

		try {
			// reset returns the shared player to its idle state so it can take a new data source,
			// even while an earlier preview is still playing.
			mediaPlayer.reset();

			if("-1".equals(fpath)) {
				mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));	
			} else if("-2".equals(fpath)) {
				mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));	
			} else {
				// Any other path, file or resource URI, is passed as a string.
				mediaPlayer.setDataSource(fpath);
			}

			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IOException e) {
			// Only IOException is caught. soundPath already holds the new choice even when the
			// preview fails.
			Log.v(getString(R.string.app_name), e.getMessage());
		}
	}
}
