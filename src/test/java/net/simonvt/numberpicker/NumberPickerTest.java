/*
 * Robolectric tests of NumberPicker's text entry and stepping. Each test builds a picker on the
 * application context through the picker helper, then drives its input field, child views or
 * accessibility provider and checks the value, the field text or the listener's arguments.
 */
package net.simonvt.numberpicker;

import static org.junit.Assert.*;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

	static NumberPicker picker(int min, int max) {
		NumberPicker p = new NumberPicker(RuntimeEnvironment.getApplication());
		p.setMinValue(min);
		p.setMaxValue(max);
		return p;
	}

	// Rule: the input refuses numbers above the maximum, completes a prefix of a displayed value, and Done commits it.
	@Test
	public void inputFilter() {
		NumberPicker p = picker(0, 23);
		// Holds the old and new values passed to the listener; a test that got no callback would
		// see {0, 0}.
		int[] told = new int[2];
		p.setOnValueChangedListener((picker, old, value) -> {
			told[0] = old;
			told[1] = value;
		});
		p.input.setText("30");
		assertEquals("", p.input.getText().toString());
		p.input.setText("2");
		// "25" exceeds 23, so this append is refused and the field stays "2"; the next append
		// makes "21".
		p.input.append("5");
		p.input.append("1");
		assertEquals("21", p.input.getText().toString());
		p.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Old is 0 because a new picker starts at its minimum.
		assertArrayEquals(new int[] { 0, 21 }, told);
		p = picker(0, 2);
		p.setDisplayedValues(new String[] { "Jan", "Feb", "Mar" });
		p.input.setText("x");
		assertEquals("", p.input.getText().toString());
		// Lower-case "f" completes to "Feb", so prefix matching ignores case.
		p.input.setText("f");
		assertEquals("Feb", p.input.getText().toString());
		p.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, p.getValue());
	}

	// Rule: stepping by button or accessibility action stops at the ends, or wraps when wrapping is on.
	@Test
	public void steppingWrapsOrClamps() {
		NumberPicker p = picker(1, 3);
		AccessibilityNodeProvider a = p.getAccessibilityNodeProvider();
		p.getChildAt(0).performClick();
		assertFalse(a.performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
		assertEquals(1, p.getValue());
		assertTrue(a.performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
		assertTrue(a.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
		assertEquals(3, p.getValue());
		// At the maximum the forward scroll action is no longer offered.
		assertFalse(a.createAccessibilityNodeInfo(View.NO_ID).getActionList()
				.contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD));
		p.getChildAt(2).performClick();
		assertEquals(3, p.getValue());
		p.setWrapSelectorWheel(true);
		// With wrapping on, the next value after 3 is shown as "1".
		assertEquals("1", ((android.widget.Button) p.getChildAt(2)).getText().toString());
		p.getChildAt(2).performClick();
		assertEquals(1, p.getValue());
		assertTrue(a.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, null));
		assertEquals(3, p.getValue());
	}
}
