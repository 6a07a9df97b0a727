/*
 * A spinner adapter over a string array that shows the given strings, except at position 0. There,
 * both the closed view and the dropdown row display the default-notification label from
 * DisplayHelper.getNotifyLabel, which is read from preferences each time the row is drawn.
 */
package com.jalralio.anytimerpr.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class SoundSpinnerAdapter extends ArrayAdapter {
    private Context context;

    public SoundSpinnerAdapter(Context context, String[] strings) {
        super(context, android.R.layout.simple_spinner_item, strings);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        TextView view = (TextView)super.getView(position, convertView, parent);
        // getNotifyLabel returns the empty string for stored types other than 0 and 1, and in that
        // case row 0 shows no text.
        if (position == 0) {
            // Change displayed string
            view.setText(DisplayHelper.getNotifyLabel(context));
        }
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent){
        // Applies the same replacement as getView, so the dropdown list matches the closed
        // spinner.
        TextView view = (TextView)super.getDropDownView(position, convertView, parent);
        if (position == 0) {
            // Change displayed string
            view.setText(DisplayHelper.getNotifyLabel(context));
        }
        return view;
    }


}
