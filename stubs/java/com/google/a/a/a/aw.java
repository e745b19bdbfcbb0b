package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the analytics library's hit builder (kept under the one-letter name the code
 * calls): an event, a timing or an app view, built as a map of fields.
 */
public class aw {
	private final Map<String, String> hit = new HashMap<String, String>();

	private aw(String type) {
		hit.put("&t", type);
	}

	private aw put(String key, Object value) {
		if (value != null) {
			hit.put(key, value.toString());
		}
		return this;
	}

	/** An event. */
	public static aw a(String category, String action, String label, Long value) {
		return new aw("event").put("&ec", category).put("&ea", action).put("&el", label).put("&ev", value);
	}

	/** A timing. */
	public static aw a(String category, Long interval, String name, String label) {
		return new aw("timing").put("&utc", category).put("&utt", interval).put("&utv", name).put("&utl", label);
	}

	/** An app view of the screen named by the tracker's field. */
	public static aw b() {
		return new aw("appview");
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
