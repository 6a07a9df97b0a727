/*
 * Static helpers that read the default shared preferences to theme an activity and to build
 * display labels for sound and notification choices. When no specific value applies, they fall
 * back to resource strings.
 */
package com.jalralio.anytimerpr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalralio.anytimerpr.R;

public final class DisplayHelper {

    public static void applyTheme(Activity a) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());

        // The theme is stored as a string and parsed, so a non-numeric value throws. An unknown
        // number reaches the default case and leaves the activity's current theme unchanged.
        Integer t = Integer.valueOf(prefs.getString("prefTheme", "1"));

        switch (t) {
            case 1:
                a.setTheme(R.style.Theme_Sherlock_Light_DarkActionBarX);
                break;
            case 0:
                a.setTheme(R.style.Theme_Sherlock_LightX);
                break;
            case 2:
                a.setTheme(R.style.Theme_SherlockX);
                break;

            default:
                break;
        }
    }


    /**
     * Chooses among three labels. A uri ending in the silence id gives the no-sound label. A uri
     * with a slash after its first character gives the text after its last slash, so
     * "/sdcard/a.mp3" becomes "a.mp3". Anything else gives the settings default with the sound
     * type name. The uri must be non-null.
     */
    public static String getSoundLabel(String uri, Context c){
        String ret = null;

        // a uri ending in this resource id stands for "no sound"
        if (uri.endsWith(String.valueOf(R.raw.silence))){
            ret = ">>> " + c.getResources().getString(R.string.noSound) + " <<<";
        }
        else {
            int slash = uri.lastIndexOf('/');
            // The test is strictly greater than zero, so "/a.mp3" has its slash at index 0 and
            // falls to the settings-default branch.
            if (slash > 0) {
                ret = uri.substring(slash+1);
            } else {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( c );
                int refDefaultSoundType = Integer.parseInt(
                        prefs.getString("prefSoundType", "0"));
                String[] refDefaultSoundTypeEntries = c.getResources().getStringArray(R.array.refSoundTypeEntries);

                // The stored sound type indexes the entries array directly, so a value outside its
                // length throws.
                ret = c.getResources().getString(R.string.defaultFromSettings) + " (" + refDefaultSoundTypeEntries[refDefaultSoundType] + ")";
            }
        }

        return ret;
    }

    /**
     * Only notify types 0 and 1 produce a label; any other stored value returns the empty string.
     */
    public static String getNotifyLabel(Context c){
        String ret = "";

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( c );
        String[] refDefaultNotifyTypeEntries = c.getResources().getStringArray(R.array.refNotifyTypeEntries);

        int ntype = Integer.parseInt(
                prefs.getString("prefNotifyType", "0"));

        if (ntype == 0 || ntype == 1){
            ret = c.getResources().getString(R.string.defaultFromSettings) + " (" + refDefaultNotifyTypeEntries[ntype] + ")";
        }

        return ret;
    }


}
