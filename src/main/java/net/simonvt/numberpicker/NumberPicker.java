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
 * Picks an int between a minimum and a maximum: the input field d sits between a button showing
 * the previous value (tap steps down) and one showing the next value (tap steps up). Long-pressing
 * a button repeats the step until release; long-pressing the input opens the keyboard. Typed text
 * becomes the value when the input loses focus or the IME action is pressed.
 */
public class NumberPicker extends LinearLayout {

	/** Characters the input accepts while plain numbers are shown. */
	static final char[] ag = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	final EditText d;

	private final Button previous;

	private final Button next;

	/** Value, minimum and maximum. */
	int p;
	int n_2;
	int o;

	/** Shown instead of the numbers when set: entry value - n_2 stands for value. */
	String[] m_2;

	/** Whether stepping past one end continues at the other. */
	boolean N;

	/** Step interval of a long press, in ms. */
	long s = 300;

	/** Top of the top divider, bottom of the bottom divider and divider height, set by onLayout. */
	int V;
	int W;
	int R;

	private final c repeater = new c(this);

	private final b showKeyboard = new b(this);

	private final Paint dividerPaint = new Paint();

	private a accessibilityProvider;

	private f listener;

	public NumberPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		R = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		dividerPaint.setColor(0xFF33B5E5);

		previous = new Button(context);
		d = new EditText(context);
		next = new Button(context);
		addView(previous, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(d, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(next, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		View.OnClickListener click = v -> {
			hideKeyboard();
			access$4400(this, v == next);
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

		d.setGravity(Gravity.CENTER);
		d.setSingleLine(true);
		d.setSelectAllOnFocus(true);
		d.setFilters(new InputFilter[] { new e(this) });
		d.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		d.setOnLongClickListener(v -> {
			removeCallbacks(showKeyboard);
			post(showKeyboard);
			return true;
		});
		d.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				commitInput();
			}
		});
		// Returns false so the IME action keeps its default handling, such as closing the keyboard.
		d.setOnEditorActionListener((v, actionId, event) -> {
			commitInput();
			return false;
		});
		update();
	}

	public void setOnValueChangedListener(f listener) {
		this.listener = listener;
	}

	public int getValue() {
		return p;
	}

	public int getMinValue() {
		return n_2;
	}

	public int getMaxValue() {
		return o;
	}

	public boolean getWrapSelectorWheel() {
		return N;
	}

	/** Does not tell the listener. */
	public void setValue(int value) {
		setValue(value, false);
	}

	/** Raises the value to min if it is below. */
	public void setMinValue(int min) {
		n_2 = min;
		setValue(Math.max(p, min), false);
	}

	/** Lowers the value to max if it is above, rather than wrapping it. */
	public void setMaxValue(int max) {
		o = max;
		setValue(Math.min(p, max), false);
	}

	/** Null shows plain numbers; otherwise one entry per value from min to max. */
	public void setDisplayedValues(String[] values) {
		m_2 = values;
		d.setRawInputType(values == null ? InputType.TYPE_CLASS_NUMBER
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		update();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		N = wrap;
		update();
	}

	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider() {
		if (accessibilityProvider == null) {
			accessibilityProvider = new a(this);
		}
		return accessibilityProvider;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		V = d.getTop() - R;
		W = d.getBottom() + R;
	}

	/** Draws the dividers above and below the input. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawRect(0, V, getWidth(), V + R, dividerPaint);
		canvas.drawRect(0, W - R, getWidth(), W, dividerPaint);
	}

	/** Wraps value into n_2..o, so o + 1 gives n_2. */
	int e(int value) {
		int range = o - n_2 + 1;
		return n_2 + ((value - n_2) % range + range) % range;
	}

	String g(int value) {
		return String.valueOf(value);
	}

	/** Focuses the input and shows the soft keyboard for it. */
	void g() {
		d.requestFocus();
		inputMethodManager().showSoftInput(d, 0);
	}

	/** Wraps or clamps value into range, shows it, and tells the listener if notify and changed. */
	private void setValue(int value, boolean notify) {
		value = N ? e(value) : Math.max(n_2, Math.min(o, value));
		int old = p;
		p = value;
		update();
		if (notify && old != value && listener != null) {
			listener.onValueChange(this, old, value);
		}
	}

	/** Shows the value in the input and its neighbours on the buttons. */
	private void update() {
		d.setText(text(p));
		previous.setText(text(p - 1));
		next.setText(text(p + 1));
	}

	/** Empty for a value outside the range after wrapping. */
	private String text(int value) {
		if (N) {
			value = e(value);
		}
		if (value < n_2 || value > o) {
			return "";
		}
		return m_2 == null ? g(value) : m_2[value - n_2];
	}

	private void commitInput() {
		setValue(access$4800(this, d.getText().toString()), true);
	}

	/** Clearing the focus commits typed text before a button steps the value. */
	private void hideKeyboard() {
		d.clearFocus();
		inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** Selects the input text once the keyboard is up, so typing replaces it. */
	static void access$3500(NumberPicker picker) {
		picker.d.selectAll();
	}

	/** Steps the value by one up or down and tells the listener. */
	static void access$4400(NumberPicker picker, boolean increment) {
		picker.setValue(picker.p + (increment ? 1 : -1), true);
	}

	/**
	 * The value text stands for: the first displayed entry starting with it (ignoring case), else
	 * the number it reads as, else the current value (so empty text keeps it).
	 */
	static int access$4800(NumberPicker picker, String text) {
		if (picker.m_2 != null && !text.isEmpty()) {
			for (int i = 0; i < picker.m_2.length; i++) {
				if (picker.m_2[i].toLowerCase().startsWith(text.toLowerCase())) {
					return picker.n_2 + i;
				}
			}
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return picker.p;
		}
	}

	/**
	 * Selects start..end of the input after the current edit. Clamped, because the text may have
	 * been replaced by a shorter one by then.
	 */
	static void access$4900(NumberPicker picker, int start, int end) {
		picker.post(() -> {
			int length = picker.d.length();
			picker.d.setSelection(Math.min(start, length), Math.min(end, length));
		});
	}
}
