/*
 * Lists the DayTime entries of ManageTimesActivity, one row each, showing the next occurrence in
 * the activity's time format. Each row carries its DayTime as its tag, so the click handlers
 * recover the item from the view at click time rather than from the position seen at bind time.
 * The delete button removes the item and refreshes the list. Tapping a row stores its current
 * position in activity.selectedPosition and opens dialog 11 or dialog 1, depending on
 * ManageTimesActivity.useSliders.
 */
package com.jalralio.anytimerpr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralio.anytimerpr.model.DayTime;

import java.util.List;

final class DayTimeAdapter extends ArrayAdapter {

	final ManageTimesActivity activity;
	int layoutId = R.layout.adaptor_daytimes_content; 

	public DayTimeAdapter(ManageTimesActivity _activity, Context context, List objects) {
		super(context, R.layout.adaptor_daytimes_content, objects);
		activity = _activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row = (RelativeLayout)convertView;

		if(row == null) {
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = (RelativeLayout)mInflater.inflate(layoutId, null);
		}

		DayTime dayTime = (DayTime)getItem(position);

		// The tag is rewritten on every bind, so a recycled row always points at the item it now
		// shows.
		row.setTag(dayTime);

		TextView tv = (TextView)row.findViewById(R.id.tmTimerName);

		if(tv != null) {
			tv.setText(activity.timeFormat.format(dayTime.nextOccurrence()));
		}

		Button deleteButton = (Button)row.findViewById(R.id.tmDelBtn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the button is a direct child of the row; the parent's tag gives the
				// DayTime shown in that row when it is clicked.
				RelativeLayout row = (RelativeLayout)v.getParent();
				DayTime dayTime = (DayTime)row.getTag();

				// ArrayAdapter.remove takes the first equal item out of the list given to the
				// constructor.
				remove(dayTime);
				notifyDataSetChanged();
			}
		});

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DayTime dayTime = (DayTime)v.getTag();
				// getPosition looks the item up again, so the index stays right even after earlier
				// rows have been deleted.
				activity.selectedPosition = getPosition(dayTime);

				if(ManageTimesActivity.useSliders) {
					activity.showDialog(11);
				} else {
					activity.showDialog(1);
				}
			}
		});

		return row;
	}
}
