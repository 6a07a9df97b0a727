package com.jalralio.anytimerpr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the phone's part for the tests: starts activities from the intents the app sends, hands
 * results back, and waits for the list's worker thread. Intents cross a Parcel, as on a phone.
 */
final class Phone {
	private static final Map<Activity, Integer> requests = new WeakHashMap<Activity, Integer>();
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	private Phone() {
	}

	/** Starts the timer list, accepts the licence and waits for the first load. */
	static TimerListActivity startList() {
		TimerListActivity list = Robolectric.buildActivity(TimerListActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		AlertDialog eula = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return waitLoaded(list);
	}

	/** Waits until the worker thread's load has been shown. */
	static TimerListActivity waitLoaded(TimerListActivity list) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (list.loadingDialog == null && list.addTimerMenuAdapter.getCount() > 0)
				return list;
			sleep(20);
		}
		throw new AssertionError("timer list did not load");
	}

	/** Waits until the reorder broadcast's reload has refilled the list with count rows. */
	static void waitRows(TimerListActivity list, int count) {
		for (int i = 0; i < 200 && list.timerAdapter.getCount() != count; i++) {
			sleep(20);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks an options menu entry the way the action bar does. */
	static void menu(Activity activity, int id) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** The dialog on top. */
	static Dialog dialog() {
		Dialog top = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing())
				top = shown;
		return top;
	}

	/** Starts the activity the given one asked for, with a parcelled copy of its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T started(Activity from) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		Intent intent = copy(next.intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			T activity = controller.get();
			requests.put(activity, next.requestCode);
			controllers.put(activity, controller);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished activity's result back to the one that started it, under its request code, and destroys it. */
	static void result(Activity finished, Activity to) {
		ShadowActivity shadow = shadowOf(finished);
		Intent data = shadow.getResultIntent() == null ? null : copy(shadow.getResultIntent());
		shadowOf(to).callOnActivityResult(requests.get(finished), shadow.getResultCode(), data);
		controllers.remove(finished).pause().stop().destroy();
		idle();
	}

	/** Destroys and rebuilds a started activity, as a rotation does; returns the new one. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T recreate(T activity) {
		ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
		T again = controller.recreate().get();
		requests.put(again, requests.get(activity));
		controllers.put(again, controller);
		return again;
	}

	static Intent copy(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The list row at position, laid out. */
	static android.view.View row(TimerListActivity list, int position) {
		ListView view = list.getListView();
		return view.getAdapter().getView(position, null, view);
	}
}
