/*
 * Launches the app's entry activity without naming it in the test, then prints the screen and
 * saves it as a PNG. The activity is looked up through the package manager from a MAIN/LAUNCHER
 * intent limited to this package, and started through a Robolectric controller. The main looper is
 * then pumped until no progress dialog shows. After that, the title, options menu, list rows and
 * any dialog are read out. The window and the top dialog are drawn into one bitmap and written to
 * disk.
 */
package com.jalralio.anytimerpr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the phone's part in launching the app and no more. It starts the activity that
 * the manifest names as MAIN/LAUNCHER with that intent, lets it run, prints what the screen shows
 * and saves target/screen.png. Run by name only (see README); surefire's default names skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Resolves the launcher intent to its activity; if nothing matches, resolveActivity
		// returns null and the next line fails.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
		// Makes the intent explicit, so the activity's getIntent() carries the resolved component.
		intent.setClassName(context, launcher.activityInfo.name);
		// The class is loaded from the resolved name, and asSubclass rejects anything that is not
		// an Activity; setup() takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();

		// the worker thread loads the timers and posts the refresh back to the main thread
		for (int i = 0; i < 100 && loading(); i++) {
			// The sleep gives the worker thread time, and idle() then runs whatever it posted; 100
			// rounds of 50 ms cap the wait near 5 s, after which printing goes on regardless.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Title: " + activity.getTitle());
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		// getChildCount covers only the rows laid out on screen, not the whole adapter.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("Row " + i + ": " + texts(list.getChildAt(i)).trim());

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; createBitmap throws if either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = null;
		// The last dialog still showing, in shown order, is taken as the top one.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing())
				dialog = shown;
		if (dialog != null) {
			System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "") + "\n"
					+ texts(dialog.getWindow().getDecorView()).trim());
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog on the screen, e.g. decor 480×800 and dialog 400×300 gives a
			// shift of 40, 250.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// The path is relative to the working directory, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static boolean loading() {
		// A dismissed progress dialog stays in the shown list, so isShowing decides.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** The texts a view shows, one a line. */
	private static String texts(View view) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Text views end the descent; buttons and edit fields are TextViews too.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(texts(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
