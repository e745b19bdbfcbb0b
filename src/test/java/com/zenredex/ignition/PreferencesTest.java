/*
 * Robolectric tests for the settings screen and its defaults. The first test opens Preferences
 * from the player's settings menu item and checks the fragment's keys and the About version. It
 * then shows that changed values are read by objects created afterwards, and that Home finishes
 * the screen. The second test checks that Preferences.setDefaults fills in values only once, keeps
 * user choices, and picks the display mode from the device model.
 */
package com.zenredex.ignition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;
import com.melrovo.stereo.TrackerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	@Test
	public void settingsOpenFromThePlayerShowAboutAndChangedSettingsReachTheCode() {
		Application app = RuntimeEnvironment.getApplication();
		IgnitionService service = Robolectric.buildService(IgnitionService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IgnitionService.class), service.onBind(null));
		IgnitionPlayer player = Robolectric.buildActivity(IgnitionPlayer.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings item starts the Preferences activity, which is then built from that same
		// intent.
		assertTrue(shadowOf(player).clickMenuItem(R.id.action_settings));
		Intent open = shadowOf(player).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), open.getComponent().getClassName());

		Preferences settings = Robolectric.buildActivity(Preferences.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		for (String key : new String[] {"pref_display_mode", "pref_secondary_display_mode", "pref_show_fps", "pref_show_overlay",
				"pref_visual_sharing", "pref_google_analytics", "pref_interception_mode", "pref_log_level"}) {
			// Passing the key as the message names the missing preference when the assertion
			// fails.
			assertNotNull(key, fragment.findPreference(key));
		}
		View about = fragment.findPreference("About").getView(null, new FrameLayout(settings));
		// The About entry's bound view shows the build version.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.pref_build_version)).getText().toString());

		((ListPreference) fragment.findPreference("pref_display_mode")).setValue("5");
		// A TrackerServer created after the change reads mode "5" and names it Anaglyph.
		assertEquals("Anaglyph", new TrackerServer(app, null, null).getDisplayModeName());
		((CheckBoxPreference) fragment.findPreference("pref_show_overlay")).setChecked(true);
		OverlayController overlay = new OverlayController(app, null);
		// A new OverlayController reads pref_show_overlay, so showing it adds an OverlayView
		// window.
		overlay.updateVisibility(true);
		ShadowWindowManagerImpl windows = Shadow.extract(overlay.windowManager);
		assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof OverlayView);

		// Home in the action bar finishes the settings activity.
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void defaultsAreSetOnceWithTheModeOfADeviceWithoutPanel() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The first call fills in defaults; on the default Robolectric model both display modes
		// become "6".
		Preferences.setDefaults(context);
		assertFalse(prefs.getBoolean("pref_show_fps", true));
		assertTrue(prefs.getBoolean("pref_google_analytics", false));
		assertEquals("4", prefs.getString("pref_log_level", null));
		assertEquals("0", prefs.getString("pref_interception_mode", null));
		assertEquals("6", prefs.getString("pref_secondary_display_mode", null));
		assertEquals("6", prefs.getString("pref_display_mode", null));

		prefs.edit().putString("pref_display_mode", "2").putString("pref_secondary_display_mode", "7").commit();
		// A second call keeps the values a user already changed, here "2" and "7".
		Preferences.setDefaults(context);
		assertEquals("2", prefs.getString("pref_display_mode", null));
		assertEquals("7", prefs.getString("pref_secondary_display_mode", null));

		prefs.edit().clear().commit();
		// This file marks that defaults were applied. Clearing it together with the values lets
		// setDefaults apply them again.
		context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE).edit().clear().commit();
		ShadowBuild.setModel("MI 4LTE");
		Preferences.setDefaults(context);
		// On the "MI 4LTE" model, the display mode default becomes "11" instead of "6".
		assertEquals("11", prefs.getString("pref_display_mode", null));
	}
}
