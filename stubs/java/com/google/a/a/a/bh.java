package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the analytics library's tracker (kept under the one-letter name the code calls).
 * It keeps the fields set on it and logs each hit with them; it sends nothing anywhere.
 */
public class bh {
	private final Map<String, String> fields = new HashMap<String, String>();

	/** Sets a field sent with every later hit; null clears it. */
	public synchronized void a(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
		Log.d("Analytics", "set " + key + "=" + value);
	}

	/** Sends a hit built by {@link aw}, with the fields set before. */
	public synchronized void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		Log.i("Analytics", "hit " + sent);
	}

	/** Marks an activity's start. */
	public void a(Activity activity) {
		Log.d("Analytics", "activity start " + activity.getClass().getSimpleName());
	}

	/** Marks an activity's stop. */
	public void b(Activity activity) {
		Log.d("Analytics", "activity stop " + activity.getClass().getSimpleName());
	}
}
