package com.google.a.a.a;

/**
 * STAND-IN for the analytics library's field names (kept under the one-letter name the code
 * calls).
 */
public class u {
	/** The field of custom dimension {@code index}. */
	public static String a(int index) {
		return "&cd" + index;
	}
}
