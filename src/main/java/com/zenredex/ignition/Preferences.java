/*
 * Settings activity that shows SettingsFragment in place of its content view and writes first-run
 * defaults before doing so. setDefaults loads the XML defaults and, on API 17 and up, sets a
 * secondary display mode of 6. When the device profile's flags are 0, it also sets a display mode
 * chosen by device model. It is synchronized so that concurrent callers cannot interleave these
 * writes.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.ddd.zenredex3dgames.R;
import com.google.a.a.a.p;
import com.melrovo.stereo.StereoController;

/**
 * Activity used to display preferences.
 */
public class Preferences extends android.support.v7.app.f {
	/**
	 * Sets defaults from XML if not set already.
	 * 
	 * @param context Current context.
	 */
	public synchronized static void setDefaults (Context context) {
		SharedPreferences prefs = context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
		boolean hasSetDefaults = prefs.getBoolean("_has_set_default_values", false);

		final String KEY_DS_MODE = "pref_display_mode";

		SharedPreferences pref = null;

		// The custom mode values are written only while this flag is still false.
		if (!hasSetDefaults) {
			// Keys that already hold a value are kept; only keys without one take their XML
			// default.
			PreferenceManager.setDefaultValues(context, R.xml.preferences, false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = pref.edit();
				
				// This is written as a string and replaces whatever the XML default just put under
				// this key.
				ed.putString("pref_secondary_display_mode", Integer.toString(6));
				// commit writes synchronously, so the values exist before the settings fragment
				// reads them.
				ed.commit();
			}

			// A device profile with flags 0 gets a display mode default, with 11 for one
			// model and 6 for all others.
			if (StereoController.getDeviceProfile().flags == 0) {
				pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = pref.edit();
	
				if (Build.MODEL.equals("MI 4LTE")) {
					ed.putString(KEY_DS_MODE, Integer.toString(11));
				}
				else {
					ed.putString(KEY_DS_MODE, Integer.toString(6));
				}
				
				ed.commit();	
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		android.support.v7.app.a bar = g();
		bar.a(true);

		// Defaults are applied before the fragment is added, so its preferences show the values
		// just written.
		setDefaults(this);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button in the action bar closes this screen.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart () {
		super.onStart();
		p.a(this).a(this);
	}

	@Override
	public void onStop () {
		super.onStop();
		p.a(this).b(this);
	}	
}
