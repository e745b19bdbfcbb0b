/*
 * Stores each game's overlay position in a private preference file as two ints, keyed by the game
 * name plus ".x" and ".y"; a position never stored reads as 0, 0.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the overlay position of each game.
 */
class GameSettings {
	/** Preference file holding the overlay positions. */
	private static final String POSITION_PREFS = "overlay_position";

	private static SharedPreferences positions (Context context) {
		return context.getSharedPreferences(POSITION_PREFS, Context.MODE_PRIVATE);
	}

	static void setOverlayPosition (Context context, String game, int x, int y) {
		// Both keys go in one commit, so x and y are saved together.
		positions(context).edit().putInt(game + ".x", x).putInt(game + ".y", y).commit();
	}

	static int getOverlayX (Context context, String game) {
		return positions(context).getInt(game + ".x", 0);
	}

	static int getOverlayY (Context context, String game) {
		return positions(context).getInt(game + ".y", 0);
	}
}
