/*
 * A vertical pair of text views that shows a range's text split on spaces, with the first word
 * large on top and the second word small beneath it. Editable slots use bold, darker colors and
 * set the bold flag for subclasses. The start and end times are stored beside the full text.
 */
package com.jalralio.anytimerpr.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TwoLineSlot extends LinearLayout implements TimeSlot {

	protected boolean bold = false;
	protected String text;

	protected TextView primaryText;
	protected TextView secondaryText;

	protected long endTime;
	protected long startTime;

	public TwoLineSlot(Context context, boolean isEditable, int dialSize, float lineSpacing) {
		super(context);

		setOrientation(VERTICAL);

		primaryText = new TextView(context);
		primaryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialSize);

		secondaryText = new TextView(context);
		// force the secondaryText to stay at type-size of 8
		secondaryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

		primaryText.setLineSpacing(0.0f, lineSpacing);

		if (isEditable) {
			this.bold = true;
			primaryText.setTypeface(Typeface.DEFAULT_BOLD);
			primaryText.setTextColor(0xff333333);

			secondaryText.setTypeface(Typeface.DEFAULT_BOLD);
			secondaryText.setTextColor(0xff444444);

			// Top padding shrinks as the dial size grows: a size of 30 gives 5 - 30/15 = 3 pixels.
			primaryText.setPadding(0, 5-(int) (dialSize/15), 0, 0);

		} else {
			primaryText.setPadding(0, 5, 0, 0);
			primaryText.setTextColor(0xff666666);

			secondaryText.setTextColor(0xff666666);
		}
		addView(primaryText);
		addView(secondaryText);
	}

	@Override
	public void setRange(TimeRange range) {
		text = range.text.toString();
		splitText();
		startTime = range.startTime;
		endTime = range.endTime;
	}

	@Override
	public void copyFrom(TimeSlot slot) {
		text = slot.getRangeText();
		splitText();
		startTime = slot.getStartTime();
		endTime = slot.getEndTime();
	}

	private void splitText() {
		// The text needs at least one space, since s[1] is read. "2 PM" shows "2" over "PM"; words
		// after the second are not shown, though getRangeText still returns the full text.
		String[] s = text.split(" ");
		primaryText.setText(s[0]);
		secondaryText.setText(s[1]);
	}

	@Override
	public final String getRangeText() {
		return text;
	}

	@Override
	public final long getStartTime() {
		return startTime;
	}

	@Override
	public final long getEndTime() {
		return endTime;
	}
}
