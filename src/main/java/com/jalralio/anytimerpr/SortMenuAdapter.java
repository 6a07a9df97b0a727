/*
 * Builds the rows of a four-entry sort menu, each showing an icon and a title from two parallel
 * arrays indexed by list position. It reuses the create menu's row layout, and getView fills only
 * the icon and name views of each row.
 */
package com.jalralio.anytimerpr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class SortMenuAdapter extends ArrayAdapter {

	final TimerListActivity activity;
	/**
	 * Order must match titles: start, name, next, type. Any position above 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] icons = { 
			R.drawable.ic_menu_sort_start, 
			R.drawable.ic_menu_sort_name, 
			R.drawable.ic_menu_sort_next,
			R.drawable.ic_menu_sort_type
			};
	private String[] titles;
	int layoutId; 

	public SortMenuAdapter(TimerListActivity _activity, Context context) {
		super(context, R.layout.create_menu_layout);
		activity = _activity;

		titles = new String[] {
			activity.getResources().getString(R.string.srtByStart),
			activity.getResources().getString(R.string.srtByName),
			activity.getResources().getString(R.string.srtByNext),
			activity.getResources().getString(R.string.srtByType)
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
			icon.setImageResource(icons[position]);
		}

		TextView tv = (TextView)v.findViewById(R.id.createTimerName);

		if(tv != null) {
			tv.setText(titles[position]);
		}

		return v;
	}

}
