package com.melrovo.stereo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings the tracker reads: the display mode, the scene depth stored per package, and the
 * evaluation check.
 */
public class TrackerSettings {

	/** Preference file holding one scene depth per package name. */
	private static final String DEPTH_PREFS = "scene_depth";

	/**
	 * Returns the chosen display mode, or the detected device's flags when none is stored.
	 * Callers mask the result with 0xff.
	 */
	public static int getDisplayMode(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String mode = prefs.getString("pref_display_mode", null);
		if (mode == null) {
			return StereoController.getDeviceProfile().flags;
		}
		return Integer.parseInt(mode);
	}

	private static SharedPreferences depths(final Context context) {
		return context.getSharedPreferences(DEPTH_PREFS, Context.MODE_PRIVATE);
	}

	public static boolean hasSceneDepth(final Context context, final String packageName) {
		return depths(context).contains(packageName);
	}

	/** Returns the stored depth of the package, 1.0 when none is stored. */
	public static float getSceneDepth(final Context context, final String packageName) {
		return depths(context).getFloat(packageName, 1.0f);
	}

	public static void setSceneDepth(final Context context, final String packageName, final float depth) {
		depths(context).edit().putFloat(packageName, depth).commit();
	}

	public static void removeSceneDepth(final Context context, final String packageName) {
		depths(context).edit().remove(packageName).commit();
	}

	/**
	 * The evaluation check. This build carries no expiry date and no key, so the evaluation
	 * always counts as over.
	 */
	public static boolean isExpired() {
		return true;
	}
}
