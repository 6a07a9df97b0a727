/*
 * Supplies the rows of a two-entry menu for creating a timer, each showing an icon, a title and a
 * description taken from three parallel arrays indexed by list position. getView reuses a recycled
 * row when it is given one and otherwise inflates the menu row layout, then fills whichever of the
 * three views it finds.
 */
package com.jalralio.anytimerpr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class CreateMenuAdapter extends ArrayAdapter {

	final TimerListActivity activity;
	/**
	 * Indexed by position in step with itemTitles and itemDescriptions, so all three arrays must
	 * keep the same length and order.
	 */
	private int[] icons = { R.drawable.iday, R.drawable.eday };
	private String[] itemTitles;
	private String[] itemDescriptions;
	int layoutId; 

	public CreateMenuAdapter(TimerListActivity _activity, Context context) {
		super(context, R.layout.create_menu_layout);
		activity = _activity;

		itemTitles = new String[] {
				activity.getResources().getString(R.string.createIntervalTimerITM),
				activity.getResources().getString(R.string.createToDTimerITM)
		};

		itemDescriptions = new String[] {
				activity.getResources().getString(R.string.createIntervalTimerREM), 
				activity.getResources().getString(R.string.createToDTimerREM)
		};

		layoutId = R.layout.create_menu_layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if(v == null) {
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(layoutId, null);
		}

		ImageView icon = (ImageView)v.findViewById(R.id.createItemIcon);

		if(icon != null) {
			// Any position above 1 throws ArrayIndexOutOfBoundsException, since each array holds
			// only two entries.
			icon.setImageResource(icons[position]);
		}

		TextView tv = (TextView)v.findViewById(R.id.createTimerName);

		if(tv != null) {
			tv.setText(itemTitles[position]);
		}

		tv = (TextView)v.findViewById(R.id.createTimerRem);

		if(tv != null) {
			tv.setText(itemDescriptions[position]);
		}

		return v;
	}
}
