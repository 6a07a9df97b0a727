/*
 * Renders each AlarmTimer from activity.timers as a list row. A row shows an activation checkbox,
 * a type icon that is dimmed when the timer is inactive and tinted red when it is skipped, the
 * name, and a line giving the next date, time and schedule label, optionally prefixed by the
 * notification type. Rows carry their timer as the view tag. Ticking the checkbox does not change
 * the timer itself: it sets activity.selectedTimer and shows activity.activateDialog with an
 * activate or deactivate message. Tapping a row opens the editor activity for the timer's type
 * through startActivityForResult with activity.editTimerRequest.
 */
package com.jalralio.anytimerpr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralio.anytimerpr.model.AlarmTimer;

import java.util.Date;

final class TimerListAdapter extends ArrayAdapter implements View.OnCreateContextMenuListener {

	final TimerListActivity activity;
	/**
	 * Indexed by timer.getType(): 0 for an interval timer and 1 for a time-of-day timer, as in the
	 * click switch below.
	 */
	int[] icons = {R.drawable.iday, R.drawable.eday};
	/**
	 * These field initializers read TimerListActivity.appContext, so it must be set before any
	 * adapter is created.
	 */
	String[] notifyTypeNames = TimerListActivity.appContext.getResources().getStringArray(R.array.refNotifyTypeEntries);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TimerListActivity.appContext);

	public TimerListAdapter(TimerListActivity _activity, Context context) {
		super(context, R.layout.adaptor_timer_content);
		activity = _activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if(v == null) {
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.adaptor_timer_content, null);
		}

		// Reads the activity's timers list rather than the adapter's own items, so position must
		// be valid for that list.
		final AlarmTimer timer = activity.timers.get(position);
		v.setTag(timer);

		if(timer != null) {

			CheckBox cb = (CheckBox)v.findViewById(R.id.isActivated);

			if(cb != null) {
				cb.setChecked(timer.isActivated());
			}

			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View row = (View)v.getParent();
					AlarmTimer timer = (AlarmTimer)row.getTag();

					activity.selectedTimer = timer;

					String formatStr = activity.getResources().getString(R.string.activatingAlert);

					// isActivated still reports the state from before the click, so an active
					// timer gets the deactivate wording and an inactive one the activate wording.
					String action = (activity.selectedTimer.isActivated()) ? 
							activity.getResources().getString(R.string.sdeactivate) : 
								activity.getResources().getString(R.string.sactivate);

					String message = String.format(formatStr, action, activity.selectedTimer.getName());

					activity.activateDialog.setMessage(message);

					activity.activateDialog.show();
				}
			});

			v.setOnCreateContextMenuListener(this);

			ImageView icon = (ImageView)v.findViewById(R.id.itemIcon);

			if(icon != null) {

				icon.setImageResource(icons[timer.getType()]);

				if(timer.isActivated()) {

					// Full opacity when active; 70 of 255, about 27%, when inactive.
					icon.setAlpha(255);

				} else {

					icon.setAlpha(70);
				}
			}

			TextView name = (TextView)v.findViewById(R.id.timerName);

			if(name != null) {

				if(timer.isSkipped()) {

					name.setText(timer.getName() + " (zzz...)");

					// filter icon in RED
					icon.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);

				} else {

					// The filter is reset here because a recycled row may still carry the red tint
					// of a skipped timer.
					name.setText(timer.getName());

					// reset icon color filter
					icon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
				}
			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.selectedTimer = (AlarmTimer)v.getTag();

					Class _activity = null;

					switch(timer.getType()) {
					case 0: // Interval Timer
						_activity = AddIntervalTimerActivity.class;
						break;
					case 1: // ToD Timer
						_activity = AddTodTimerActivity.class;
						break;

					default:
						break;
					}

					Intent in = new Intent(activity, _activity);
					in.putExtra("Timer", activity.selectedTimer);
					activity.startActivityForResult(in, activity.editTimerRequest);					
				}
			});		

			TextView tv = (TextView)v.findViewById(R.id.timerNext);

			Date date = timer.getNextDate();

			// getDescription holds the notification type as a decimal string. 0 means use the
			// setting, 1 or 2 index notifyTypeNames at ntype - 1, and any other value adds no
			// prefix; for example, 2 gives "(" + notifyTypeNames[1] in lower case + ")" followed
			// by a newline.
			int ntype = Integer.parseInt(timer.getDescription());
			String pre = "";

			if(prefs.getBoolean("showNotifyType", false)) {
				if(ntype == 0) {
					// For type 0 the prefix names the type chosen in settings together with the
					// default-from-settings label; for example, prefNotifyType "1" gives
					// "(notifyTypeNames[1]/label)".
					int idx = Integer.parseInt(prefs.getString("prefNotifyType", "0"));
					pre = "(" + notifyTypeNames[idx].toLowerCase() + "/" + activity.resources.getString(R.string.defaultFromSettings).toLowerCase() + ")\n";
				} else if(ntype == 1 || ntype == 2) {
					pre = "(" + notifyTypeNames[ntype - 1].toLowerCase() + ")\n";
				}
			}

			// The prefix comes first, then date, time and schedule label separated by single
			// spaces.
			tv.setText(pre + activity.dateFormat.format(date) + " " + activity.timeFormat.format(date) + " " + timer.getScheduleLabel());
		}

		return v;
	}

	/**
	 * Registered on every row, but adds no menu items itself.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
}
