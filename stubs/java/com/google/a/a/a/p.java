package com.google.a.a.a;

import android.content.Context;

/**
 * STAND-IN for the analytics library's tracker factory (kept under the one-letter name the code
 * calls). It gives the app's one tracker, which logs its hits and sends nothing.
 */
public class p {
	private static bh tracker = null;

	public static synchronized bh a(Context context) {
		if (tracker == null) {
			tracker = new bh();
		}
		return tracker;
	}
}
