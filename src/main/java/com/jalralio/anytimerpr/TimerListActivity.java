package com.jalralio.anytimerpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalralio.anytimerpr.database.TimerStore;
import com.jalralio.anytimerpr.model.AlarmTimer;
import com.jalralio.anytimerpr.model.IntervalAlarmTimer;
import com.jalralio.anytimerpr.model.ToDAlarmTimer;
import com.jalralio.anytimerpr.ui.DisplayHelper;
import com.jalralio.anytimerpr.ui.EulaDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Shows the saved timers and drives create, edit, delete, activate and skip through dialogs. It
 * also hosts a banner that starts as the Amazon ad layout and switches to the AdMob view when an
 * Amazon load fails, so the Amazon callbacks are received here.
 */
public class TimerListActivity extends SherlockListActivity implements AdListener {
	public static boolean debugMode = false;
	public static String sharedToken  = "YOUR_SHARED_TOKEN";

	// application context shared with other classes
	static Context appContext = null;
	
	// database handling
	TimerStore	timerDatabase;

	// reference to current timer
	AlarmTimer	selectedTimer;

	// context menu dialogs
	AlertDialog	activateDialog;
	private AlertDialog	deleteDialog;

	// data containers
	ArrayList<AlarmTimer>	timers				= new ArrayList<AlarmTimer>();
	ProgressDialog			loadingDialog		= null;
	TimerListAdapter		timerAdapter		= null;
	CreateMenuAdapter		addTimerMenuAdapter	= null;
	SortMenuAdapter			sortMenuAdapter		= null;

	// data loading thread
	private Runnable	loadTask				= null;

	
	// main menu dialogs
	private AlertDialog	addTimerDialog, sortDialog;

	// Amazon Ad support
	private AdLayout	amazonAdLayout;
	/**
	 * Tells which ad view currently sits in adContainer. The load callbacks check and flip it, so
	 * each switch removes and adds a view only once.
	 */
	private boolean		amazonAdShown;

	// Google AdMob support
	private AdView	googleAdView;

	// layout elements
	private LinearLayout	adContainer;
	/**
	 * Both ad views use these parameters, so whichever one is swapped in gets the same layout.
	 */
	private final LinearLayout.LayoutParams	adLayoutParams			= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																		LinearLayout.LayoutParams.WRAP_CONTENT, 81.0f);
	/**
	 * The action must equal the string checked in the receiver's onReceive. The receiver is
	 * registered at the end of onCreate and unregistered in onDestroy.
	 */
	private final IntentFilter				reorderFilter			= new IntentFilter("REORDER_TIMER_LIST");

	// preference data
	SharedPreferences	prefs;
	/**
	 * Index into comparators and sortIcons, so it must stay in the range 0-3. It is stored as
	 * "cmprState" in onStop and in saved instance state.
	 */
	private int			sortMode				= 0;


	// sorting-related data container
	private int		sortIcons[]				= { R.drawable.ic_menu_sort_start, R.drawable.ic_menu_sort_name, R.drawable.ic_menu_sort_next,
													R.drawable.ic_menu_sort_type };
	MenuItem			sortMenuItem;
	DateFormat			dateFormat, timeFormat;
	private BackupManager	backupManager;
	Resources				resources	= null;

	// request code of the timer editor
	final int				editTimerRequest	= 1;

	// reloads the timer list when a reorder broadcast arrives
	public BroadcastReceiver	reorderReceiver	= new ReorderReceiver(this);

	// sorts the timer list and refreshes the adapters
	Runnable					refreshTask		= new RefreshTask(this);

	// timer comparators
	private Comparator	startComparator	= new StartComparator(this);
	private Comparator	nextComparator	= new NextComparator(this);
	private Comparator	typeComparator	= new TypeComparator(this);
	private Comparator	nameComparator	= new NameComparator(this);
	/**
	 * The order (start, name, next, type) must match sortIcons and the order refreshTask adds the
	 * sort menu entries, because the dialog position is used as the index.
	 */
	Comparator[]		comparators		= { startComparator, nameComparator, nextComparator, typeComparator };
	Comparator			sortComparator;

	/** {@inheritDoc}
	 * 
	 * initialize UI, load preferences and prepare background thread for the next state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// apply proper theme to current activity
		DisplayHelper.applyTheme(this);

		// call baseclass creator
		super.onCreate(savedInstanceState);

		// load UI from xml
		setContentView(R.layout.main);

		// add self to backup ring
		backupManager = new BackupManager(this);

		// load user preferences and set initial data
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// The stored value must be 0-3, or the next line throws ArrayIndexOutOfBoundsException.
		this.sortMode = prefs.getInt("cmprState", 0);
		sortComparator = comparators[sortMode];

		adContainer = (LinearLayout) findViewById(R.id.adView);

		// create a smart-sized banner
		googleAdView = new AdView(this);
		googleAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		googleAdView.setAdSize(AdSize.SMART_BANNER);

		// Amazon ad layout
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);
		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
		com.amazon.device.ads.AdSize amzSize = com.amazon.device.ads.AdSize.SIZE_320x50;
		int screenLayout = getResources().getConfiguration().screenLayout;
		// Only the size bits of screenLayout are compared. Large screens get 600x90, xlarge get
		// 728x90, and every other size keeps 320x50.
		switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			amzSize = com.amazon.device.ads.AdSize.SIZE_600x90;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			amzSize = com.amazon.device.ads.AdSize.SIZE_728x90;
			break;
		default:
			// otherwise, it's a smaller device and can use the standard ad
			amzSize = com.amazon.device.ads.AdSize.SIZE_320x50;
			break;
		}
		// The Amazon layout is added to the container first, so the flag starts true. A failed
		// load then swaps it out for the AdMob view.
		amazonAdShown = true;
		amazonAdLayout = new AdLayout(this, amzSize);
		amazonAdLayout.setListener(this);

		adContainer.addView(amazonAdLayout, adLayoutParams);

		AdTargetingOptions adOptions = new AdTargetingOptions();
		amazonAdLayout.loadAd(adOptions.enableGeoLocation(true));

		// keep application context and date/time formats
		appContext = getApplicationContext();
		// These come from the application context and follow the user's locale and 12/24-hour
		// setting.
		dateFormat = android.text.format.DateFormat.getDateFormat(appContext);
		timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);

		// initialize adapters
		addTimerMenuAdapter = new CreateMenuAdapter(this, this);
		sortMenuAdapter = new SortMenuAdapter(this, this);
		timerAdapter = new TimerListAdapter(this, this);

		// set timer list adapter
		setListAdapter(timerAdapter);

		// register context menu
		registerForContextMenu(getListView());

		// retrieve application resources
		resources = getResources();

		// create context menu dialogs
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both confirm dialogs are not cancelable, so they close only through yes or no. For
		// activation, yes toggles the timer and no just redraws the list.
		builder.setCancelable(false).setPositiveButton(getString(android.R.string.yes), new ActivateConfirmListener(this))
				.setNegativeButton(getString(android.R.string.no), new ActivateCancelListener(this));
		activateDialog = builder.create();

		builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setPositiveButton(getString(android.R.string.yes), new DeleteConfirmListener(this))
				.setNegativeButton(getString(android.R.string.no), new DeleteCancelListener(this));
		deleteDialog = builder.create();

		// create main menu dialogs
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.creataATimer));
		builder.setAdapter(addTimerMenuAdapter, new CreateTimerListener(this));
		addTimerDialog = builder.create();

		builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.chooseTimersSorting));
		builder.setAdapter(sortMenuAdapter, new SortModeListener(this));
		sortDialog = builder.create();

		// create database handler object
		timerDatabase = new TimerStore(this);

		// OPEN NEW DATABASE CONNECTION
		timerDatabase.open();

		// create and start database loading thread
		loadTask = new LoadTimersTask(this);
		// The database is opened before the worker starts. loadTimers closes it and posts
		// refreshTask back to the UI thread.
		Thread thread = new Thread(null, loadTask, "MagentoBackground");
		thread.start();

		// show EULA dialog if needed
		EulaDialog eulaDlg = new EulaDialog(this);
		eulaDlg.showEulaIfNeeded();

		// The dialog is assigned after the worker starts. This works because refreshTask, which
		// dismisses it, is posted to the UI thread and cannot run before onCreate returns.
		loadingDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);

		registerReceiver(reorderReceiver, reorderFilter);
	}

	// update state of the UI according to new sort mode
	// -------------------------------------------------
	void applySortMode(int sortMode) {
		// sortMode must be 0-3. sortMenuItem is still null when this runs before the options menu
		// is created, so only the field is set then.
		this.sortMode = sortMode;
		sortComparator = comparators[sortMode];
		if (sortMenuItem != null)
			sortMenuItem.setIcon(sortIcons[sortMode]);

		// When called on the UI thread, runOnUiThread runs the task at once.
		runOnUiThread(refreshTask);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		// Kept so applySortMode can update the icon later.
		sortMenuItem = menu.findItem(R.id.sortMMNU);
		sortMenuItem.setIcon(sortIcons[sortMode]);

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.addTimerMMNU:
			addTimerDialog.show();
			return true;
		case R.id.sortMMNU:
			sortDialog.show();
			return true;
		case R.id.prefsMMNU:
			Intent intent = new Intent(this, PrefsActivity.class);
			// Request code 2 marks the return from preferences. onActivityResult then requests a
			// backup and, on cancel, invalidates the list.
			startActivityForResult(intent, 2);

			return true;
		case R.id.infoMNU:
			(new EulaDialog(this)).showUpdates();
			return true;
		case R.id.rateApp:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalralio.anytimerpr"));
			startActivity(marketIntent);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// selectedTimer comes from the adapter and the header from timers at the same position.
		// This relies on refreshTask keeping both in the same order.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		// retrieve the list item index and use it to create selected timer
		selectedTimer = (AlarmTimer) timerAdapter.getItem(info.position);

		// create menu and set caption
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.timer_ctx_menu, menu);

		menu.setHeaderTitle(timers.get(info.position).getName());
		// The indices 1 and 2 depend on the item order in timer_ctx_menu.
		menu.getItem(1).setTitle(selectedTimer.isActivated() ? getString(R.string.deactivate) : getString(R.string.activate));
		menu.getItem(2).setTitle(selectedTimer.isSkipped() ? getString(R.string.skipNextUndo) : getString(R.string.skipNext));
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteTimerCTXM:
			// selectedTimer was set when the context menu opened.
			String text = String.format(getResources().getString(R.string.deletingAlert), selectedTimer.getName());
			deleteDialog.setMessage(text);
			deleteDialog.show();
			break;
		case R.id.activateTimerCTXM:
			String message = String.format(getResources().getString(R.string.activatingAlert),
					(selectedTimer.isActivated() ? getString(R.string.sdeactivate) : getString(R.string.sactivate)),
					selectedTimer.getName());
			activateDialog.setMessage(message);
			activateDialog.show();
			break;
		case R.id.skipTimerCTXM:
			if (selectedTimer.isSkipped())
				selectedTimer.setSkipped(false);
			else
				selectedTimer.setSkipped(true);

			// Each write opens and closes its own connection.
			timerDatabase.open();
			timerDatabase.updateTimer(selectedTimer);
			timerDatabase.close();

			// refreshTask re-sorts timers and refills the cleared adapter from them.
			timerAdapter.clear();
			runOnUiThread(refreshTask);

			// push changes to BackupAgent if required
			notifyBackupChanged();
			break;
		default:
			break;
		}

		return true;
	}

	// load all timers from the database and refresh the list
	// ------------------------------------------------------
	void loadTimers() {
		// get ordered list of timers
		Cursor tableCursor = timerDatabase.getAllTimers();

		// initialize first run variable
		boolean firstRun = prefs.getBoolean("FIRSTRUN", true);

		// Runs on a worker thread. The caller must open timerDatabase first, and this method
		// closes it.
		try {
			int type;
			AlarmTimer newTimer = null;

			// synchronize list of timers, taking turns with refreshTask on the UI thread
			synchronized (timers) {
				timers.clear();

				if (tableCursor.moveToFirst())
					do {
						// column 1 holds the timer type
						type = tableCursor.getInt(1);

						// create timers from the cursor row
						switch (type) {
						// Type 0 is an interval timer and type 1 a time-of-day timer, the same codes
						// getType reports when a timer is inserted.
						case 0:
							newTimer = new IntervalAlarmTimer(tableCursor);
							break;
						case 1:
							newTimer = new ToDAlarmTimer(tableCursor);
							break;
						}

						// Only on the first run is each timer's next date recomputed and saved, and
						// its alarm scheduled if activated.
						if (firstRun) {
							newTimer.updateNext();

							timerDatabase.updateTimer(newTimer);
							if (newTimer.isActivated())
								newTimer.scheduleAlarm();
						}

						timers.add(newTimer);
					} while (tableCursor.moveToNext());
			}
		} catch (Exception extEx) {
			// A failure stops the read. Timers read so far stay in the list, and the refresh below
			// still runs.
			extEx.printStackTrace();
		} finally {
			// close cursor and database
			tableCursor.close();
			tableCursor.deactivate();

			// Closes the connection opened by onCreate or by the reorder receiver.
			timerDatabase.close();

			// FIRSTRUN is cleared even when loading failed, so the first-run rescheduling is
			// attempted only once.
			if (firstRun) {
				Editor editor = prefs.edit();
				editor.putBoolean("FIRSTRUN", false);
				editor.commit();
			}
		}

		// Adapters may only be changed on the UI thread.
		runOnUiThread(refreshTask);
	}

	/**
	 * Request 0 inserts a new timer, request 1 updates an existing one, and request 2 is the
	 * return from preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// returning from preferences: push changes to BackupAgent if required
		if (requestCode == 2)
			notifyBackupChanged();

		switch (resultCode) {
		// create new timer or edit an existing one (if timerSelected != null)
		case Activity.RESULT_OK:
			// cancel current timer
			if (selectedTimer != null) {
				// The old alarm is cancelled before the edited values are copied in. It is
				// scheduled again below if the timer is still activated.
				selectedTimer.cancelAlarm();

				Bundle bundle = data.getExtras();
				AlarmTimer timer = bundle.getParcelable("Timer");
				selectedTimer.copyFrom(timer);
				selectedTimer.updateNext();

				switch (requestCode) {
				case 0:
					timers.add(selectedTimer);
					timerDatabase.open();

					// Stays -1 when the type code and the class disagree or the type is unknown.
					long rowID = -1L;

					switch (selectedTimer.getType()) {
					case 0:
						if (selectedTimer instanceof IntervalAlarmTimer) {
							IntervalAlarmTimer intervalTimer = (IntervalAlarmTimer) selectedTimer;
							// Interval timers store their interval and a blank times text, with
							// the tag as the last value.
							rowID = timerDatabase.insertTimer(intervalTimer.getType(), (intervalTimer.isActivated() ? 1 : 0),
									(intervalTimer.isSkipped() ? 1 : 0), intervalTimer.getName(), intervalTimer.getLabel(),
									intervalTimer.getStartDate(), intervalTimer.getLastDate(), intervalTimer.getNextDate(), intervalTimer.getInterval(),
									" ", intervalTimer.getCount(), intervalTimer.getIndex(), intervalTimer.getDescription(), intervalTimer.getNotes(),
									intervalTimer.getTag());
						}
						break;
					case 1:
						if (selectedTimer instanceof ToDAlarmTimer) {
							ToDAlarmTimer todTimer = (ToDAlarmTimer) selectedTimer;
							// Time-of-day timers store an interval of 0, their times text and
							// weekdays.
							rowID = timerDatabase.insertTimer(todTimer.getType(), (todTimer.isActivated() ? 1 : 0), (todTimer.isSkipped() ? 1 : 0),
									todTimer.getName(), todTimer.getLabel(), todTimer.getStartDate(), todTimer.getLastDate(), todTimer.getNextDate(),
									0L, todTimer.getTimesText(), todTimer.getCount(), todTimer.getIndex(), todTimer.getDescription(),
									todTimer.getNotes(), todTimer.getWeekdays());
						}
						break;
					default:
						break;
					}

					selectedTimer.setTimerId(rowID);
					Log.d(timerDatabase.getClass().getName(),
							"CREATED TIMER " + selectedTimer.toString());

					timerDatabase.close();

					// The new timer is only in timers so far. refreshTask sorts the list and
					// rebuilds the adapter.
					runOnUiThread(refreshTask);

					// push changes to BackupAgent if required
					notifyBackupChanged();
					break;
				case editTimerRequest:
					timerDatabase.open();
					timerDatabase.updateTimer(selectedTimer);
					timerDatabase.close();

					timerAdapter.clear();
					runOnUiThread(refreshTask);

					// push changes to BackupAgent if required
					notifyBackupChanged();
					break;
				default:
					break;
				}

				if (selectedTimer.isActivated())
					selectedTimer.scheduleAlarm();
			}
			break;
		// Result code 1 starts a fresh instance of this activity and finishes the current one.
		case 1:
			Intent restartIntent = new Intent(this, TimerListActivity.class);
			startActivity(restartIntent);

			finish();
		// Cancelling out of preferences invalidates the list so it is redrawn.
		case Activity.RESULT_CANCELED:
			if (requestCode == 2)
				timerAdapter.notifyDataSetInvalidated();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putInt("cmprState", sortMode);

		// "catndx" is written only when the list is not empty. It holds -1 when selectedTimer is
		// not in the list.
		if (timers.size() > 0) {
			state.putInt("catndx", timers.indexOf(selectedTimer));
		}

		super.onSaveInstanceState(state);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Applies the saved mode and refreshes the list in that order.
		applySortMode(state.getInt("cmprState"));

		// Defaults to 0 when the key is missing. The index is capped at the last element: saved 5
		// with 3 timers selects index 2. Timers may still be empty here while the worker loads,
		// and then no timer is selected.
		int ndx = state.getInt("catndx", 0);
		if (ndx >= 0 && (timers.size() > 0)) {
			ndx = (ndx > timers.size() - 1) ? timers.size() - 1 : ndx;
			selectedTimer = timers.get(ndx);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// do onStop operations...
		Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		// Stored under the key onCreate reads, so the sort mode survives a restart.
		editor.putInt("cmprState", sortMode);
		editor.commit();
	}

	/**
	 * Getter for the app Context
	 * @return the application context
	 */
	public static Context getAppContext() {
		// Null until onCreate of this activity or setAppContext has run.
		return appContext;
	}

	/**
	 * Setter to keep app Context
	 * @param context the application context
	 */
	public static void setAppContext(Context context) {
		TimerListActivity.appContext = context;
	}

	/*
	 * Executing on Activity finished
	 * ------------------------------------------------------------------------
	 * ------------------------------------------------
	 */
	@Override
	public void onDestroy() {
		// The dialog is cancelled so its window does not outlive the activity. The receiver is
		// unregistered to match registerReceiver in onCreate.
		if (googleAdView != null)
			googleAdView.destroy();
		if (amazonAdLayout != null)
			amazonAdLayout.destroy();

		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();

		unregisterReceiver(reorderReceiver);

		super.onDestroy();
	}

	// BEGIN: AdListener methods
	/*
	 * implementation of AdListener methods
	 * ------------------------------------------------------------------------
	 * ------------------------------------------------
	 */
	@Override
	public void onAdCollapsed(Ad ad) {}

	@Override
	public void onAdExpanded(Ad ad) {}

	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		try {
			// Swaps back to the Amazon layout only while the AdMob view is the one shown.
			if (!(amazonAdShown)) {
				amazonAdShown = true;
				adContainer.removeView(googleAdView);
				adContainer.addView(amazonAdLayout, adLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdDismissed(Ad ad) {}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		try {
			// The first failure swaps in the AdMob view. Removing a view that is not in the
			// container does nothing.
			if (amazonAdShown) {
				amazonAdShown = false;
				// remove previous ad insertion
				adContainer.removeView(amazonAdLayout);
				adContainer.addView(googleAdView, adLayoutParams);
			}

			// check if we can load ads (Google Play Services are available)
			boolean loadAds = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
			
			// AdMob is only asked for an ad when Play Services reports SUCCESS.
			if (loadAds) {
				// create default request for ad
				AdRequest admobAdRequest = new AdRequest.Builder().build();

				googleAdView.loadAd(admobAdRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// END: AdListener methods

	/*
	 * called when the activity comes back to the foreground
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (googleAdView != null)
			googleAdView.resume();

		// check availability of Google Play Services
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		// if result returns any errors, create the error dialog
		if (result != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(result, this, 1);
		}
	}

	/*
	 * called when the activity goes to the background
	 */
	@Override
	protected void onPause() {
		// Ads are paused before the superclass pause, the reverse of onResume.
		if (googleAdView != null)
			googleAdView.pause();
		super.onPause();
	}

	/**
	 * Called when the underlying data has changed, meaning we potentially need
	 * to perform a backup operation to online storage. However, if the user has
	 * specifically disabled the backup functionality we do not make that call.
	 */
	protected final void notifyBackupChanged() {
		// first, verify if backups are enabled; the field keeps the "prefs" file that FIRSTRUN is in
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// Check preference and initiate a backup request.
		if ((backupManager != null) && (prefs != null)) {
			// in case we were allowed and everything is ok ...
			if (prefs.getBoolean("useAndroidBackupService", false))
				backupManager.dataChanged();
		}
	}
}
