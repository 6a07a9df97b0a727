/*
 * Shows the licence and update notes in an alert dialog. showEulaIfNeeded shows it until it is
 * accepted for the current version code, tracked by a boolean under "eula_" plus the version code
 * in the default preferences. Accepting stores true, Cancel finishes the activity without storing,
 * and Back is consumed. showUpdates shows the same text regardless of that flag, with a single OK
 * button, and stores nothing. Both build the title from the package's versionName.
 */
package com.jalralio.anytimerpr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jalralio.anytimerpr.R;

public final class EulaDialog {
    /**
     * A new version code produces a new key, so each release asks for acceptance again. For
     * example, version code 12 uses "eula_12".
     */
    private String prefix = "eula_";
    Activity activity;

    public EulaDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * Returns null when the package lookup throws. Both callers read fields from the result
     * without checking it.
     */
    private PackageInfo getPackageInfo2() {
        PackageInfo pi = null;

        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }


    public final void showEulaIfNeeded() {
        final PackageInfo info = getPackageInfo2();
        final String key = prefix + info.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // A missing key reads as false, which means the text has not yet been accepted for this
        // version.
        if (!prefs.getBoolean(key, false)) {
            final String title = activity.getString(R.string.app_name)
                    + " v" + info.versionName;
                String message = activity.getString(R.string.updates) + "\n\n" +
                        activity.getString(R.string.eula);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.getString(R.string.accept_licence),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    // commit writes the flag synchronously, so a later call for
                                    // the same version code skips the dialog.
                                    editor.putBoolean(key, true);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(
                            android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // No flag is written, so the dialog appears again the next
                                    // time this method runs.
                                    activity.finish();
                                }
                            });

            // Back only
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Returning true consumes Back so it cannot close the dialog; every other key
                    // returns false and is handled as usual.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                    return false;
                }
            });

            // show does not block, so this method returns before the user chooses.
            builder.create().show();
        }
    }

    // Show eula and updates allways
    public final void showUpdates() {
       // Version info
       PackageInfo info = getPackageInfo2();
       // Uses the same title and message as showEulaIfNeeded.
       String title = activity.getString(R.string.app_name)
              + " v" + info.versionName;
       String message = activity.getString(R.string.updates) + "\n\n" +
                       activity.getString(R.string.eula);

       AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                      .setTitle(title)
                      .setMessage(message)
                      .setPositiveButton(activity.getString(android.R.string.ok),
                                      new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(
                                                              DialogInterface dialog,
                                                              int which) {
                                                      // Only closes the dialog; no preference is touched
                                                      // here.
                                                      dialog.dismiss();
                                              }
                                         }
                       );

       builder.create().show();
    }
}
