/*
 * Checks how DisplayHelper names sounds and notify types. It reads the labels once with the
 * default settings, then again after storing prefSoundType "1" and prefNotifyType "2". Each label
 * is compared as exact text.
 */
package com.jalralio.anytimerpr.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayHelperTest {

	// Rule: sound and notify labels name silence, a file, or the default type chosen in the settings.
	@Test
	public void soundAndNotifyLabels() {
		Context c = RuntimeEnvironment.getApplication();
		// A resource URI gives the no-sound label.
		assertEquals(">>> No sound <<<", DisplayHelper.getSoundLabel("android.resource://x/2131034112", c));
		// A file path shows only its file name.
		assertEquals("bell.ogg", DisplayHelper.getSoundLabel("/sdcard/Sounds/bell.ogg", c));
		assertEquals("Default from settings (Alarm screen)", DisplayHelper.getNotifyLabel(c));
		// commit() writes at once, so the calls below already see the new types.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("prefSoundType", "1")
				.putString("prefNotifyType", "2").commit();
		// A sound of "0" names the default sound type from the settings.
		assertEquals("Default from settings (Alarm sound)", DisplayHelper.getSoundLabel("0", c));
		assertEquals("", DisplayHelper.getNotifyLabel(c));
	}
}
