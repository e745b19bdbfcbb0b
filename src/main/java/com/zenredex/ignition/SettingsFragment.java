/*
 * Fills the settings screen from the preferences XML resource when it is created.
 */
package com.zenredex.ignition;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ddd.zenredex3dgames.R;

/**
 * Shows the preferences.
 */
public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
