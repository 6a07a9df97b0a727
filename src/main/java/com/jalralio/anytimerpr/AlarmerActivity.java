package com.jalralio.anytimerpr;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralio.anytimerpr.ui.DisplayHelper;

import java.io.IOException;

/**
 * The alarm screen OnAlarmReceiver starts for notify type 1. It shows the timer's icon, name and
 * remark, and rings, vibrates and flashes the LED as the extras say until dismissed.
 */
@SuppressWarnings("deprecation")
public class AlarmerActivity extends Activity {

	protected AudioManager audioManager;
	protected MediaPlayer mediaPlayer = new MediaPlayer();
	protected Vibrator vibrator;
	protected NotificationManager notificationManager;
	protected int savedRingerMode;
	protected int notificationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		DisplayHelper.applyTheme(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarmer);

		Intent intent = getIntent();
		int iconId = intent.getIntExtra("alarmerIcon", 0);
		String name = intent.getStringExtra("alarmerText");
		boolean insistentSound = intent.getBooleanExtra("insistentSound", false);

		((ImageView) findViewById(R.id.alarmerIcon)).setImageResource(iconId);
		((TextView) findViewById(R.id.alarmerText)).setText(name);
		((TextView) findViewById(R.id.alarmerRem)).setText(intent.getStringExtra("alarmerRem"));

		// As in OnAlarmReceiver's notification branch, the ringer is forced to normal, and the
		// sound played, only in a mode the preferences allow; dismiss restores the saved mode.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		savedRingerMode = audioManager.getRingerMode();
		if (savedRingerMode == AudioManager.RINGER_MODE_NORMAL ||
			(savedRingerMode == AudioManager.RINGER_MODE_SILENT && intent.getBooleanExtra("runInSilentMode", true)) ||
			(savedRingerMode == AudioManager.RINGER_MODE_VIBRATE && intent.getBooleanExtra("runInVibrateMode", true))) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			// "0" means the default sound type from settings: "1" alarm sound, else notification sound
			String soundPath = intent.getStringExtra("soundPath");
			Uri sound = "0".equals(soundPath)
					? RingtoneManager.getDefaultUri("1".equals(intent.getStringExtra("prefSoundType"))
							? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_NOTIFICATION)
					: Uri.parse(soundPath);
			try {
				mediaPlayer.setDataSource(this, sound);
				// the notification stream follows the ringer mode, as a notification's sound does
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.setLooping(insistentSound);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// repeat the pattern from its start while insistent, else vibrate it once
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (intent.getBooleanExtra("vibrateON", false))
			vibrator.vibrate(OnAlarmReceiver.vibratePattern, insistentSound ? 0 : -1);

		// Only a notification can flash the LED: a silent one with the default lights, under the
		// timer's row id, cancelled on dismiss.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationId = (int) intent.getLongExtra("rowId", 0);
		if (intent.getBooleanExtra("flashLED", false))
			notificationManager.notify(notificationId, new NotificationCompat.Builder(this)
					.setSmallIcon(iconId)
					.setContentTitle(name)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.build());

		// dismiss stops sound, vibration and lights, restores the ringer mode and closes the screen
		findViewById(R.id.alarmerDismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mediaPlayer.release();
				vibrator.cancel();
				notificationManager.cancel(notificationId);
				audioManager.setRingerMode(savedRingerMode);
				finish();
			}
		});
	}
}
