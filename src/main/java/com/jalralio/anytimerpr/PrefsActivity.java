/*
 * Shows the preference screen from R.xml.preferences and keeps each list preference's summary
 * equal to the label of its chosen entry. The summaries are set from the stored values in onCreate
 * and again by each change listener through updateSummary. Changing the theme sets the result to
 * RESULT_FIRST_USER, and changing the backup option sets RESULT_FIRST_USER + 1, so the caller can
 * tell which one changed; if both change, the later one wins. The backup switch also sets
 * TimerListActivity.debugMode to the inverse of its value, and boundSliders is enabled only while
 * useSliders is on.
 */
package com.jalralio.anytimerpr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jalralio.anytimerpr.ui.DisplayHelper;

public class PrefsActivity extends PreferenceActivity {

    Preference boundSlidersPref;
    private Preference themePref, notifyTypePref, soundTypePref, 
    			useSlidersPref,
    			backupPref;
    SharedPreferences prefs;
    String[] themeEntries;
    String[] notifyTypeEntries;
    String[] soundTypeEntries;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	DisplayHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        
	    addPreferencesFromResource(R.xml.preferences);

	    // Get the shared preferences.
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	    soundTypeEntries = getResources().getStringArray(R.array.refSoundTypeEntries);
	    soundTypePref = findPreference("prefSoundType");
	    // The stored value is read with the same default the rest of the code uses, so the summary
	    // is right before any change is made.
	    updateSummary(prefs.getString("prefSoundType", "0"), soundTypePref, soundTypeEntries);
	    soundTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	      public final boolean onPreferenceChange(Preference preference, Object newValue)
	      {
	        updateSummary(newValue, preference, soundTypeEntries);
	        // Returning true lets the new value be saved.
	        return true;
	      }
	    });
	
	    themeEntries = getResources().getStringArray(R.array.themeTypeEntries);
	    themePref =  findPreference("prefTheme");
	    updateSummary(prefs.getString("prefTheme", "1"), themePref, themeEntries);
	    themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	public final boolean onPreferenceChange(Preference preference, Object newValue) {
	    		updateSummary(newValue, preference, themeEntries);
	    		setResult(Activity.RESULT_FIRST_USER);
	    		return true;
	    	}
	    });

	    notifyTypeEntries = getResources().getStringArray(R.array.refNotifyTypeEntries);
	    notifyTypePref = findPreference("prefNotifyType");
	    updateSummary(prefs.getString("prefNotifyType", "0"), notifyTypePref, notifyTypeEntries);
	    notifyTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	    {
	      public final boolean onPreferenceChange(Preference preference, Object newValue)
	      {
	        updateSummary(newValue, preference, notifyTypeEntries);
	        return true;
	      }
	    });
	
	    boundSlidersPref = findPreference("boundSliders");
	    // The enabled state matches the stored useSliders value when the screen opens.
	    boundSlidersPref.setEnabled(prefs.getBoolean("useSliders", false));
	    useSlidersPref = findPreference("useSliders");
	    useSlidersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		// Runs after the checkbox's own click handling, so prefs already holds the toggled
	    		// value.
	    		boundSlidersPref.setEnabled(prefs.getBoolean("useSliders", false));	
	    		return true;
	    	}
	    });
	    
	    backupPref = findPreference("useAndroidBackupService");
	    backupPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {	    		
	    		setResult(Activity.RESULT_FIRST_USER + 1);
	    		
                if(newValue instanceof Boolean) {
                	boolean useAndroidBackup = ((Boolean) newValue).booleanValue();
                	// Turning backup off turns debugMode on, and turning backup on turns it off; a
                	// non-Boolean value leaves debugMode unchanged.
                	TimerListActivity.debugMode = !useAndroidBackup;
                }
	    		return true;
	    	}
	    });
   }
    
    static void updateSummary(Object newValue, Preference preference, String[] s)
    {
      // The stored value is an index string into the entries array; for example, "1" with entries
      // {A, B} shows B. A value that is not a number or is out of range throws.
      preference.setSummary(s[Integer.parseInt((String)newValue)]);
    }
}
