/*
 * Exposes a NumberPicker to accessibility services as a small tree of virtual views: the picker,
 * its input field and the buttons for the neighbouring values. Node creation, text search and
 * actions all switch on the virtual id. focusedVirtualView records which id holds accessibility
 * focus, so each node offers either the focus action or the clear-focus action. Button actions
 * step the picker through NumberPicker.changeValueByOne, and button nodes and events carry the
 * neighbouring value's text.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Virtual view ids: View.NO_ID is the picker itself, 1 the next value button,
 * 2 the input field and 3 the previous value button.
 */
final class PickerAccessibilityProvider extends AccessibilityNodeProvider {

	/**
	 * Scratch rect and array used by createVirtualNodeInfo; they are overwritten on every call.
	 */
	private final Rect tempRect = new Rect();

	private final int[] tempLocation = new int[2];

	/**
	 * Integer.MIN_VALUE means no virtual view has accessibility focus; View.NO_ID is a real id
	 * here, the picker itself.
	 */
	private int focusedVirtualView = Integer.MIN_VALUE;

	final NumberPicker picker;

	PickerAccessibilityProvider(NumberPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
		switch (virtualViewId) {
			case View.NO_ID:
				AccessibilityNodeInfo accessibilityNodeInfo = AccessibilityNodeInfo.obtain();
				accessibilityNodeInfo.setClassName(NumberPicker.class.getName());
				accessibilityNodeInfo.setPackageName(picker.getContext().getPackageName());
				accessibilityNodeInfo.setSource(picker);

				// Children are added top to bottom: previous button, input, next button. A button
				// is left out when the value cannot move that way.
				if (hasPrevious()) {
					accessibilityNodeInfo.addChild(picker, 3);
				}
				accessibilityNodeInfo.addChild(picker, 2);
				if (hasNext()) {
					accessibilityNodeInfo.addChild(picker, 1);
				}

				// The parent is the nearest ancestor that is important for accessibility, not
				// necessarily the direct layout parent.
				accessibilityNodeInfo.setParent((View) picker.getParentForAccessibility());
				accessibilityNodeInfo.setEnabled(picker.isEnabled());
				accessibilityNodeInfo.setScrollable(true);

				// Exactly one of the two focus actions is offered, depending on whether the picker
				// itself holds accessibility focus.
				if (focusedVirtualView != View.NO_ID) {
					accessibilityNodeInfo.addAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				}
				if (focusedVirtualView == View.NO_ID) {
					accessibilityNodeInfo.addAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
				}
				if (picker.isEnabled()) {
					// Scrolling is offered while the picker is enabled and the value can still
					// move that way, or at any value when the wheel wraps.
					if (picker.getWrapSelectorWheel() || (picker.getValue() < picker.getMaxValue())) {
						accessibilityNodeInfo.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
					}
					if (picker.getWrapSelectorWheel() || (picker.getValue() > picker.getMinValue())) {
						accessibilityNodeInfo.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
					}
				}
				return accessibilityNodeInfo;
			case 2:
				// The input node starts from the input view's own info and is then attached as
				// virtual child 2 of the picker.
				AccessibilityNodeInfo info = picker.input.createAccessibilityNodeInfo();
				info.setSource(picker, 2);
				if (focusedVirtualView != 2) {
					info.addAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
				}
				if (focusedVirtualView == 2) {
					info.addAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
				}
				return info;
			case 3:
				String previous = getPreviousText();
				// Previous button bounds: full width, from the top of the scrolled area down to
				// the bottom of the top divider.
				int previousLeft = picker.getScrollX();
				int previousTop = picker.getScrollY();
				int previousRight = picker.getScrollX() + (picker.getRight() - picker.getLeft());
				int previousBottom = picker.topDividerTop + picker.dividerHeight;
				return createVirtualNodeInfo(3, previous, previousLeft, previousTop, previousRight,
						previousBottom);
			case 1:
				String next = getNextText();
				int nextLeft = picker.getScrollX();
				// Next button bounds: full width, from the top of the bottom divider down to the
				// bottom of the visible area.
				int nextTop = picker.bottomDividerBottom - picker.dividerHeight;
				int nextRight = picker.getScrollX() + (picker.getRight() - picker.getLeft());
				int nextBottom = picker.getScrollY() + (picker.getBottom() - picker.getTop());
				return createVirtualNodeInfo(1, next, nextLeft, nextTop, nextRight, nextBottom);
		}
		return super.createAccessibilityNodeInfo(virtualViewId);
	}

	@Override
	public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String searched, int virtualViewId) {
		// An empty search returns no nodes rather than matching all of them.
		if (TextUtils.isEmpty(searched)) {
			return Collections.emptyList();
		}
		String searchedLowerCase = searched.toLowerCase();
		List<AccessibilityNodeInfo> result = new ArrayList<AccessibilityNodeInfo>();
		switch (virtualViewId) {
			case View.NO_ID:
				// A search from the picker checks its children in the same top-to-bottom order as
				// the node tree.
				collectNodesByText(searchedLowerCase, 3, result);
				collectNodesByText(searchedLowerCase, 2, result);
				collectNodesByText(searchedLowerCase, 1, result);
				return result;
			case 1:
			case 2:
			case 3:
				collectNodesByText(searchedLowerCase, virtualViewId, result);
				return result;
		}
		return super.findAccessibilityNodeInfosByText(searched, virtualViewId);
	}

	@Override
	public boolean performAction(int virtualViewId, int action, Bundle arguments) {
		switch (virtualViewId) {
			case View.NO_ID:
				switch (action) {
					case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS: {
						// Focus is taken only when not already held; a repeat request returns
						// false. The picker view itself then performs the real focus action.
						if (focusedVirtualView != virtualViewId) {
							focusedVirtualView = virtualViewId;
							picker.performAccessibilityAction(
									AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS: {
						if (focusedVirtualView == virtualViewId) {
							// Clearing resets to Integer.MIN_VALUE, not View.NO_ID, because NO_ID
							// would mean the picker itself is focused.
							focusedVirtualView = Integer.MIN_VALUE;
							picker.performAccessibilityAction(
									AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
						// These are the same conditions as the scroll actions advertised in
						// createAccessibilityNodeInfo. They are checked again because the picker's
						// state may have changed since that node was built.
						if (picker.isEnabled() && (picker.getWrapSelectorWheel() || (picker.getValue() < picker.getMaxValue()))) {
							NumberPicker.changeValueByOne(picker, true);
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
						if (picker.isEnabled() && (picker.getWrapSelectorWheel() || (picker.getValue() > picker.getMinValue()))) {
							NumberPicker.changeValueByOne(picker, false);
							return true;
						}
					} return false;
				}
				break;
			case 2:
				switch (action) {
					// Focus and click on the input move real input focus or open the soft
					// keyboard. Accessibility focus is tracked only in focusedVirtualView and
					// shown by invalidating the input.
					case AccessibilityNodeInfo.ACTION_FOCUS: {
						if (picker.isEnabled() && !picker.input.isFocused()) {
							return picker.input.requestFocus();
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_CLEAR_FOCUS: {
						if (picker.isEnabled() && picker.input.isFocused()) {
							picker.input.clearFocus();
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_CLICK: {
						if (picker.isEnabled()) {
							picker.showSoftInput();
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS: {
						if (focusedVirtualView != virtualViewId) {
							focusedVirtualView = virtualViewId;
							sendAccessibilityEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
							// The input is invalidated so it is redrawn with the new focus state.
							picker.input.invalidate();
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS: {
						if (focusedVirtualView == virtualViewId) {
							focusedVirtualView = Integer.MIN_VALUE;
							sendAccessibilityEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
							picker.input.invalidate();
							return true;
						}
					} return false;
					// Any other action is handed to the input view itself.
					default: {
						return picker.input.performAccessibilityAction(action, arguments);
					}

				}
			// Every branch of the input case returns, so control never falls into the button
			// cases.
			case 3:
			case 1:
				switch (action) {
					case AccessibilityNodeInfo.ACTION_CLICK: {
						if (picker.isEnabled()) {
							// Id 1 steps forward and id 3 steps backward.
							NumberPicker.changeValueByOne(picker, virtualViewId == 1);
							sendAccessibilityEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
							return true;
						}
					} return false;
					case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
						if (focusedVirtualView != virtualViewId) {
							focusedVirtualView = virtualViewId;
							sendAccessibilityEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
							if (virtualViewId == 1) {
								// Only the strip holding the focused button is redrawn: below the
								// bottom divider for next, above the top divider for previous.
								picker.invalidate(0, picker.bottomDividerBottom, picker.getRight(), picker.getBottom());
							} else {
								picker.invalidate(0, 0, picker.getRight(), picker.topDividerTop);
							}
							return true;
						}
						return false;
					case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
						if (focusedVirtualView == virtualViewId) {
							focusedVirtualView = Integer.MIN_VALUE;
							sendAccessibilityEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
							if (virtualViewId == 1) {
								picker.invalidate(0, picker.bottomDividerBottom, picker.getRight(), picker.getBottom());
							} else {
								picker.invalidate(0, 0, picker.getRight(), picker.topDividerTop);
							}
							return true;
						}
						return false;
					default:
						return false;
				}
		}
		// Reached only for a picker action other than the four above, or for ids outside 1 to 3.
		return super.performAction(virtualViewId, action, arguments);
	}

	/**
	 * Sends nothing for a button whose neighbouring value does not exist, or for ids other than 1,
	 * 2 and 3.
	 */
	public void sendAccessibilityEvent(int virtualViewId, int eventType) {
		switch (virtualViewId) {
			case 3:
				if (hasPrevious()) {
					String text = getPreviousText();
					sendEventForText(virtualViewId, eventType, text);
				}
				break;
			case 2:
				// The input view fills the event itself, which is then tagged with the picker and
				// id 2 as its source. Nothing is sent while accessibility is off.
				if (((AccessibilityManager) picker.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
					AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
					picker.input.onInitializeAccessibilityEvent(event);
					picker.input.onPopulateAccessibilityEvent(event);
					event.setSource(picker, 2);
					picker.requestSendAccessibilityEvent(picker, event);
				}
				break;
			case 1:
				if (hasNext()) {
					String text = getNextText();
					sendEventForText(virtualViewId, eventType, text);
				}
				break;
		}
	}

	/**
	 * Button events are described as a Button carrying the neighbouring value's text.
	 */
	private void sendEventForText(int virtualViewId, int eventType, String text) {
		if (((AccessibilityManager) picker.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
			event.setClassName(Button.class.getName());
			event.setPackageName(picker.getContext().getPackageName());
			event.getText().add(text);
			event.setEnabled(picker.isEnabled());
			event.setSource(picker, virtualViewId);
			picker.requestSendAccessibilityEvent(picker, event);
		}
	}

	private void collectNodesByText(String searchedLowerCase, int virtualViewId,
									List<AccessibilityNodeInfo> result) {
		switch (virtualViewId) {
			case 3:
				String previousText = getPreviousText();
				// Matching is a case-insensitive substring test; the caller lowercases the query
				// once.
				if (!TextUtils.isEmpty(previousText) && previousText.toLowerCase().contains(searchedLowerCase)) {
					result.add(createAccessibilityNodeInfo(3));
				}
				break;
			case 2: {
				final CharSequence inputText = picker.input.getText();
				if (!TextUtils.isEmpty(inputText) && inputText.toString().toLowerCase().contains(searchedLowerCase)) {
					result.add(createAccessibilityNodeInfo(2));
					// Returning after a text match adds the input node at most once, even when the
					// content description also matches.
					return;
				}
				final CharSequence contentDesc = picker.input.getContentDescription();
				if (!TextUtils.isEmpty(contentDesc) && contentDesc.toString().toLowerCase().contains(searchedLowerCase)) {
					result.add(createAccessibilityNodeInfo(2));
				}
			} break;
			case 1:
				String nextText = getNextText();
				if (!TextUtils.isEmpty(nextText) && nextText.toLowerCase().contains(searchedLowerCase)) {
					result.add(createAccessibilityNodeInfo(1));
				}
				break;
		}
	}

	private AccessibilityNodeInfo createVirtualNodeInfo(int virtualViewId, String text, int left, int top, int right, int bottom) {
		final AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
		info.setClassName(Button.class.getName());
		info.setPackageName(picker.getContext().getPackageName());
		info.setSource(picker, virtualViewId);
		info.setParent(picker);
		info.setText(text);
		info.setClickable(true);
		info.setLongClickable(true);
		info.setEnabled(picker.isEnabled());
		// Bounds relative to the picker are set first, then the same rect is shifted by the
		// picker's screen position. For example, local (0,0,200,60) with the picker at (40,300)
		// becomes (40,300,240,360) on screen.
		final Rect boundsInParent = tempRect;
		boundsInParent.set(left, top, right, bottom);
		info.setBoundsInParent(boundsInParent);
		final int[] locationOnScreen = tempLocation;
		picker.getLocationOnScreen(locationOnScreen);
		final int locationOnScreenX = locationOnScreen[0];
		final int locationOnScreenY = locationOnScreen[1];
		boundsInParent.offset(locationOnScreenX, locationOnScreenY);
		info.setBoundsInScreen(boundsInParent);

		// As for the other nodes, exactly one focus action is offered; click is offered only while
		// the picker is enabled.
		if (focusedVirtualView != virtualViewId) {
			info.addAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
		}
		if (focusedVirtualView == virtualViewId) {
			info.addAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
		}
		if (picker.isEnabled()) {
			info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
		}

		return info;
	}

	/**
	 * With wrapping there is always a previous value; otherwise there is one only above the
	 * minimum.
	 */
	private boolean hasPrevious() {
		if (!picker.getWrapSelectorWheel()) {
			return picker.getValue() > picker.getMinValue();
		}
		return true;
	}

	/**
	 * Mirrors hasPrevious for the upper end.
	 */
	private boolean hasNext() {
		if (!picker.getWrapSelectorWheel()) {
			return picker.getValue() < picker.getMaxValue();
		}
		return true;
	}

	/**
	 * Returns null when there is no previous entry. With picker.displayedValues set, the index is
	 * value minus picker.minValue, so value == picker.minValue reads element 0.
	 */
	private String getPreviousText() {
		int value = picker.value - 1;
		if (picker.wrapSelectorWheel) {
			value = picker.wrap(value);
		}
		if (value >= picker.minValue) {
			return (picker.displayedValues == null) ? picker.formatNumber(value)
					: picker.displayedValues[value - picker.minValue];
		}
		return null;
	}

	/**
	 * Returns null once value passes picker.maxValue.
	 */
	private String getNextText() {
		int value = picker.value + 1;
		if (picker.wrapSelectorWheel) {
			value = picker.wrap(value);
		}
		if (value <= picker.maxValue) {
			return (picker.displayedValues == null) ? picker.formatNumber(value)
					: picker.displayedValues[value - picker.minValue];
		}
		return null;
	}
}
