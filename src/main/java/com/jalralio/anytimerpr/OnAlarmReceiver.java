/*
 * Handles an alarm broadcast for one stored timer. It takes a wake lock, loads the timer from
 * TimerStore by the id in the "timer" extra, and, if the timer is scheduled for today, either
 * posts a status-bar notification (notify type 2) or starts AlarmerActivity with the sound and
 * display settings as extras (type 1). In both paths the next time is advanced, the repeat limit
 * is checked by advanceAndCheckDone, and the timer is written back; a skipped timer is unflagged
 * and saved instead of alerting. The handling Runnable is run directly on the receiving thread,
 * and its finally block reschedules an active timer and broadcasts REORDER_TIMER_LIST.
 */
package com.jalralio.anytimerpr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.jalralio.anytimerpr.database.TimerStore;
import com.jalralio.anytimerpr.model.AlarmTimer;
import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;

/*
 * This class is a broadcast receiver that gets intents 
 * when registered alarms are fired.
 */
@SuppressWarnings("deprecation")
public class OnAlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Used only to restore the ringer mode 5 seconds after a notification is posted.
     */
    protected Handler handler = new Handler();
	protected AudioManager audioManager;
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Ringer mode from before the notification, put back by the delayed runnable.
     */
    protected int savedRingerMode;
    
    /**
     * Vibration pattern in milliseconds that starts with the delay: no wait, then three 100 ms
     * buzzes separated by two 100 ms pauses.
     */
    public static final long vibratePattern[] = {0, 100, 100, 100, 100, 100};
    /**
     * Static so the inner runnable can poll it; each broadcast replaces it with a new lock.
     */
    public static PowerManager.WakeLock wakeLock;
    
    // The code that handles an alarm
	 @Override
	    public void onReceive(final Context context, final Intent intent) {
	        // Acquire a WakeLock to ensure the CPU is running
		 	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		 	 // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 5000 ms
		 	 // timeout releases the lock without an explicit release call.
		 	 wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.FULL_WAKE_LOCK, "INFO");
		 	 wakeLock.acquire(5000);
		 	
		 	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

        // Handle the alarm once the WakeLock is held
        new Runnable() {
			@Override
			public void run() {
				// Waits in 500 ms steps until the lock reports held.
				while (!wakeLock.isHeld()){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}}

            // Check to see that there is an app context
            if (TimerListActivity.getAppContext() == null) {
                // Stores this receiver's context when none is set yet, for code that reads
                // TimerListActivity.getAppContext().
                TimerListActivity.setAppContext(context);
            }

            // Get the databases ready
            AlarmTimer t = null;
            long timerId = 0;
            // The extra may hold either a whole AlarmTimer parcelable or just its id as a long;
            // only the id is kept, and the timer's current row is then read from the store.
            if (intent.getExtras().get("timer") instanceof AlarmTimer) {
                timerId = ((AlarmTimer)intent.getExtras().getParcelable("timer")).getTimerId();
            } else {
                timerId = intent.getExtras().getLong("timer");
            }
            
            TimerStore store = new TimerStore(context);
            store.open();
            Cursor cursor = store.getTimer(timerId);
            try {
                // get the right type of timer
                switch (cursor.getInt(1)) {
                case 0: // interval based timer
                    t = new IntervalAlarmTimer(cursor);
                    break;
                default:
                    t = new ToDAlarmTimer(cursor);
                }
                // A timer not scheduled for today gets no alert and is not advanced, but it still
                // reaches the finally block.
                if (t.isScheduledToday()) {
                    // Get preferences
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean runInSilentMode = prefs.getBoolean("runInSilentMode", true);
                    boolean runInVibrateMode = prefs.getBoolean("runInVibrateMode", true);
                    boolean insistentSound = prefs.getBoolean("insistentSound", false);
                    boolean flashLED = prefs.getBoolean("flashLED", false);
                    boolean vibrateON = prefs.getBoolean("vibrateON", false);
                    String prefSoundType = prefs.getString("prefSoundType", "0");
                    String scheduleLabel = t.getScheduleLabel();
                    String label = t.getLabel();
                    // Example: label "Tea" and schedule label "every 10 min" give "Tea, every 10
                    // min"; an empty label gives just the schedule label.
                    String contentText= 
                    		new StringBuilder(label).append(label.length() == 0 ? "" : ", ").append(scheduleLabel).toString();

                    String contentTitle = t.getName();
                    String soundPath = t.getNotes();
                    // The description holds the timer's notify type as a number string. A value of
                    // 0 means the global prefNotifyType plus one, so preference "0" maps to 1
                    // (alarm activity) and "1" maps to 2 (notification). Text that is not a number
                    // throws and lands in the catch.
                    int notifyType = Integer.parseInt(t.getDescription());
                    if (notifyType == 0) 
                        notifyType = 1 + Integer.parseInt(prefs.getString("prefNotifyType", "0"));
                    
                    // If a notify (toast)
                    if (notifyType == 2) {
                        NotificationCompat.Builder builder;
                        int iconId;
                        if (t.getType() == 0) iconId = R.drawable.iday;
                        else iconId = R.drawable.eday;
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent = new Intent();
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                        
                        // Called before the count check and the store update, so the saved row
                        // includes the advanced time.
                        t.updateNext();
                        
                        // When the repeat limit is reached, the finishedAfter_ string is put
                        // between the label and the schedule label.
                        if (advanceAndCheckDone(t)) 
                        	contentText = 
                        	new StringBuilder(label).append(label.length() == 0 ? "" : ", ").append(context.getString(R.string.finishedAfter_)).append(scheduleLabel).toString();
                        
                        // Saved before the skip check, so a skipped run still counts toward the
                        // repeat limit.
                        store.updateTimer(t);

                        // set the notification properties.
                        builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(iconId)
                                .setContentTitle(contentTitle)
                                .setContentIntent(contentIntent)
                                .setContentText(contentText);
                        Notification nt = builder.build();
                        // dismiss the notification when it is clicked.
                        nt.flags = Notification.FLAG_AUTO_CANCEL;
                        if (insistentSound) // if insistent sound, repeat playing
                            nt.flags |= Notification.FLAG_INSISTENT;
                        if (flashLED) nt.flags |= Notification.FLAG_SHOW_LIGHTS;
                        if (vibrateON) nt.vibrate = vibratePattern;
                        
                        // Get the ringtone
                        if (soundPath != null && !("0".equals(soundPath))) {
                            nt.sound = Uri.parse(soundPath);
                        } else  {
                            if (prefSoundType != null) {
                                if (prefSoundType.equals("0")) {
                                    nt.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                } else if (prefSoundType.equals("1")) {
                                    nt.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                }
                            }
                        }

                        // If the timer was skipped, then just clear and reset the flag.
                        if (t.isSkipped()) {
                            t.setSkipped(false);
                            store.updateTimer(t);
                            return;
                        }

                        // Fire off the notification
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        savedRingerMode = audioManager.getRingerMode();
                        // Normal ringer mode is forced so the sound plays, but only when the phone
                        // is already in normal mode or the matching runIn preference allows
                        // overriding silent or vibrate mode.
                        if (savedRingerMode == AudioManager.RINGER_MODE_NORMAL ||
                            (savedRingerMode == AudioManager.RINGER_MODE_SILENT && runInSilentMode) ||
                            (savedRingerMode == AudioManager.RINGER_MODE_VIBRATE && runInVibrateMode)) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }

                        // The timer id, cast to int, is the notification id, so a newer alert for
                        // the same timer replaces the older one.
                        nm.notify((int) t.getTimerId(), nt);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                 audioManager.setRingerMode(savedRingerMode);
                            }
                         }, 5000);
                    } else if (notifyType == 1) {
                        int iconId;
                        if (t.getType() == 0) iconId = R.drawable.idaya;
                        else iconId=R.drawable.edaya;
                        Intent alarmerIntent = new Intent(context, AlarmerActivity.class);
                        alarmerIntent.putExtra("runInSilentMode", runInSilentMode);
                        alarmerIntent.putExtra("runInVibrateMode", runInVibrateMode);
                        alarmerIntent.putExtra("insistentSound", insistentSound);
                        alarmerIntent.putExtra("flashLED", flashLED);
                        alarmerIntent.putExtra("vibrateON", vibrateON);
                        alarmerIntent.putExtra("prefSoundType", prefSoundType);
                        alarmerIntent.putExtra("soundPath", soundPath);
                        alarmerIntent.putExtra("alarmerText", contentTitle);
                        alarmerIntent.putExtra("alarmerIcon", iconId);
                        alarmerIntent.putExtra("rowId", timerId);
                        // NEW_TASK is required to start an activity from a receiver's context;
                        // MULTIPLE_TASK lets several alarm screens open at once.
                        alarmerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alarmerIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        
                        t.updateNext();
                        if (advanceAndCheckDone(t))
                        	contentText = 
                                new StringBuilder(label).append(label.length() == 0 ? "" : ", ").append(context.getString(R.string.finishedAfter_)).append(scheduleLabel).toString();
                        // Carries the schedule text, including the finished note when the limit
                        // was just reached.
                        alarmerIntent.putExtra("alarmerRem", contentText);
                        
                        // Written even when the run is skipped, as in the notification path, so
                        // the skipped run is counted.
                        store.updateTimer(t);
                        // launch the alarm activity unless it is skipped
                        if (!t.isSkipped()) 
                            context.startActivity(alarmerIntent); 
                        else {
	                            t.setSkipped(false);
	                            store.updateTimer(t);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always runs, even after an exception or the early return. It closes the cursor
                // and store, reschedules the timer while it is active, and broadcasts
                // REORDER_TIMER_LIST.
                cursor.close();
                cursor.deactivate();
                store.close();
                if (t != null && t.isActivated()) {
                    // t stays null if reading the cursor failed before a timer was built; a timer
                    // that reached its stop-after count was deactivated and keeps no alarm.
                    t.scheduleAlarm();
                }
                Intent broadcast = new Intent();
                broadcast.setAction("REORDER_TIMER_LIST");
                context.sendBroadcast(broadcast);
            }
        }      
        }.run();
        
    }

    // Count this run; once the repeat limit is reached, stop and deactivate the timer.
    static boolean advanceAndCheckDone(AlarmTimer timer) {
        // A count of 0 means no limit, and the index is left alone. Otherwise the index goes up by
        // one; for example, a count of 3 with index 2 becomes index 3, which reaches the limit, so
        // the alarm is cancelled, the timer is deactivated, the index is reset to 0 and the method
        // returns true.
        boolean done = false;
        int maxRepeats = timer.getCount();
        if (maxRepeats != 0) {
            int count = timer.getIndex() + 1;
            timer.setIndex(count);
            if (maxRepeats <= count) {
                timer.cancelAlarm();
                timer.setActivated(false);
                timer.setIndex(0);
                done = true;
            }
        }
        return done;
    }
    
}
