package net.simonvt.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Picks an int between a minimum and a maximum: the input field sits between a button showing
 * the previous value (tap steps down) and one showing the next value (tap steps up). Long-pressing
 * a button repeats the step until release; long-pressing the input opens the keyboard. Typed text
 * becomes the value when the input loses focus or the IME action is pressed.
 */
public class NumberPicker extends LinearLayout {

	/** Characters the input accepts while plain numbers are shown. */
	static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	final EditText input;

	private final Button previous;

	private final Button next;

	/** Value, minimum and maximum. */
	int value;
	int minValue;
	int maxValue;

	/** Shown instead of the numbers when set: entry value - minValue stands for value. */
	String[] displayedValues;

	/** Whether stepping past one end continues at the other. */
	boolean wrapSelectorWheel;

	/** Step interval of a long press, in ms. */
	long repeatInterval = 300;

	/** Top of the top divider, bottom of the bottom divider and divider height, set by onLayout. */
	int topDividerTop;
	int bottomDividerBottom;
	int dividerHeight;

	private final StepRepeater repeater = new StepRepeater(this);

	private final ShowKeyboardTask showKeyboard = new ShowKeyboardTask(this);

	private final Paint dividerPaint = new Paint();

	private PickerAccessibilityProvider accessibilityProvider;

	private OnValueChangeListener listener;

	public NumberPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		dividerHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		dividerPaint.setColor(0xFF33B5E5);

		previous = new Button(context);
		input = new EditText(context);
		next = new Button(context);
		addView(previous, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(next, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		View.OnClickListener click = v -> {
			hideKeyboard();
			changeValueByOne(this, v == next);
		};
		View.OnLongClickListener longClick = v -> {
			hideKeyboard();
			removeCallbacks(repeater);
			repeater.increment = v == next;
			post(repeater);
			return true;
		};
		// Returns false so the buttons still see the touch and report clicks and long clicks.
		View.OnTouchListener release = (v, event) -> {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(repeater);
			}
			return false;
		};
		for (Button button : new Button[] { previous, next }) {
			button.setOnClickListener(click);
			button.setOnLongClickListener(longClick);
			button.setOnTouchListener(release);
		}

		input.setGravity(Gravity.CENTER);
		input.setSingleLine(true);
		input.setSelectAllOnFocus(true);
		input.setFilters(new InputFilter[] { new InputTextFilter(this) });
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		input.setOnLongClickListener(v -> {
			removeCallbacks(showKeyboard);
			post(showKeyboard);
			return true;
		});
		input.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				commitInput();
			}
		});
		// Returns false so the IME action keeps its default handling, such as closing the keyboard.
		input.setOnEditorActionListener((v, actionId, event) -> {
			commitInput();
			return false;
		});
		update();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public int getValue() {
		return value;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public boolean getWrapSelectorWheel() {
		return wrapSelectorWheel;
	}

	/** Does not tell the listener. */
	public void setValue(int value) {
		setValue(value, false);
	}

	/** Raises the value to min if it is below. */
	public void setMinValue(int min) {
		minValue = min;
		setValue(Math.max(value, min), false);
	}

	/** Lowers the value to max if it is above, rather than wrapping it. */
	public void setMaxValue(int max) {
		maxValue = max;
		setValue(Math.min(value, max), false);
	}

	/** Null shows plain numbers; otherwise one entry per value from min to max. */
	public void setDisplayedValues(String[] values) {
		displayedValues = values;
		input.setRawInputType(values == null ? InputType.TYPE_CLASS_NUMBER
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		update();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		wrapSelectorWheel = wrap;
		update();
	}

	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider() {
		if (accessibilityProvider == null) {
			accessibilityProvider = new PickerAccessibilityProvider(this);
		}
		return accessibilityProvider;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		topDividerTop = input.getTop() - dividerHeight;
		bottomDividerBottom = input.getBottom() + dividerHeight;
	}

	/** Draws the dividers above and below the input. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawRect(0, topDividerTop, getWidth(), topDividerTop + dividerHeight, dividerPaint);
		canvas.drawRect(0, bottomDividerBottom - dividerHeight, getWidth(), bottomDividerBottom, dividerPaint);
	}

	/** Wraps value into minValue..maxValue, so maxValue + 1 gives minValue. */
	int wrap(int value) {
		int range = maxValue - minValue + 1;
		return minValue + ((value - minValue) % range + range) % range;
	}

	String formatNumber(int value) {
		return String.valueOf(value);
	}

	/** Focuses the input and shows the soft keyboard for it. */
	void showSoftInput() {
		input.requestFocus();
		inputMethodManager().showSoftInput(input, 0);
	}

	/** Wraps or clamps value into range, shows it, and tells the listener if notify and changed. */
	private void setValue(int value, boolean notify) {
		value = wrapSelectorWheel ? wrap(value) : Math.max(minValue, Math.min(maxValue, value));
		int old = this.value;
		this.value = value;
		update();
		if (notify && old != value && listener != null) {
			listener.onValueChange(this, old, value);
		}
	}

	/** Shows the value in the input and its neighbours on the buttons. */
	private void update() {
		input.setText(text(value));
		previous.setText(text(value - 1));
		next.setText(text(value + 1));
	}

	/** Empty for a value outside the range after wrapping. */
	private String text(int value) {
		if (wrapSelectorWheel) {
			value = wrap(value);
		}
		if (value < minValue || value > maxValue) {
			return "";
		}
		return displayedValues == null ? formatNumber(value) : displayedValues[value - minValue];
	}

	private void commitInput() {
		setValue(parseValue(this, input.getText().toString()), true);
	}

	/** Clearing the focus commits typed text before a button steps the value. */
	private void hideKeyboard() {
		input.clearFocus();
		inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** Selects the input text once the keyboard is up, so typing replaces it. */
	static void selectInputText(NumberPicker picker) {
		picker.input.selectAll();
	}

	/** Steps the value by one up or down and tells the listener. */
	static void changeValueByOne(NumberPicker picker, boolean increment) {
		picker.setValue(picker.value + (increment ? 1 : -1), true);
	}

	/**
	 * The value text stands for: the first displayed entry starting with it (ignoring case), else
	 * the number it reads as, else the current value (so empty text keeps it).
	 */
	static int parseValue(NumberPicker picker, String text) {
		if (picker.displayedValues != null && !text.isEmpty()) {
			for (int i = 0; i < picker.displayedValues.length; i++) {
				if (picker.displayedValues[i].toLowerCase().startsWith(text.toLowerCase())) {
					return picker.minValue + i;
				}
			}
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return picker.value;
		}
	}

	/**
	 * Selects start..end of the input after the current edit. Clamped, because the text may have
	 * been replaced by a shorter one by then.
	 */
	static void postSetSelection(NumberPicker picker, int start, int end) {
		picker.post(() -> {
			int length = picker.input.length();
			picker.input.setSelection(Math.min(start, length), Math.min(end, length));
		});
	}
}
