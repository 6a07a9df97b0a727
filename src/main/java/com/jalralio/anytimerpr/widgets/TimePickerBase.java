package com.jalralio.anytimerpr.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralio.anytimerpr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog of scrollers under a title that shows the picked value, with Cancel and OK below. OK
 * hands the picked calendar to the callback.
 */
public abstract class TimePickerBase extends Dialog implements View.OnClickListener {
	/** The picked value; a copy, so the caller's calendar changes only through the callback. */
	protected final Calendar calendar;
	protected final CalendarCallback callback;
	/** Holds the scrollers, one under another. */
	protected LinearLayout container;
	protected final List<ScrollLayout> items = new ArrayList<ScrollLayout>();
	/** Shows the picked value; null until onCreate. */
	protected TextView titleView;

	private Button okButton;

	public TimePickerBase(Context context, CalendarCallback callback, Calendar calendar) {
		super(context);
		this.callback = callback;
		this.calendar = (Calendar) calendar.clone();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Lays out the title, an empty container and the buttons. Subclasses then add their scrollers
	 * and call updateValues.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleView.setPadding(0, 10, 0, 10);
		root.addView(titleView);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		root.addView(container);

		LinearLayout buttons = new LinearLayout(context);
		addButton(buttons, android.R.string.cancel);
		okButton = addButton(buttons, android.R.string.ok);
		root.addView(buttons);

		setContentView(root);
		updateText();
	}

	private Button addButton(LinearLayout row, int text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			callback.onCalendarPicked(calendar);
		}
		dismiss();
	}

	/**
	 * Adds a scroller of the calculator's slots, each slotWidthDp wide, under the others.
	 */
	protected final void addScroller(SlotCalculator calculator, int slotWidthDp) {
		ScrollLayout scroller = (ScrollLayout) getLayoutInflater().inflate(R.layout.scroller, null);
		scroller.setup(calculator, calendar.getTimeInMillis(), slotWidthDp);
		container.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		items.add(scroller);
	}

	/**
	 * Binds the scrollers: the time one of them settles on becomes the picked time, and the others
	 * move to it.
	 */
	protected void updateValues() {
		TimeChangeListener listener = new TimeChangeListener() {
			@Override
			public void onTimeChanged(long time) {
				showTime(time);
			}
		};
		for (ScrollLayout item : items) {
			item.setOnTimeChangeListener(listener);
		}
	}

	/**
	 * Puts the picked value in the title.
	 */
	protected abstract void updateText();

	/**
	 * Picks the time of cal and shows it on the scrollers and in the title.
	 */
	public final void updateTime(Calendar cal) {
		showTime(cal.getTimeInMillis());
	}

	private void showTime(long time) {
		calendar.setTimeInMillis(time);
		for (ScrollLayout item : items) {
			item.setTime(time);
		}
		updateText();
	}
}
