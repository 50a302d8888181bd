// Stand-in for the Google Analytics hit builders (outside code that cannot be had here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b {
	/** Screen view hit. */
	public static class c {
		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("t", "screenview");
			return hit;
		}
	}

	/** Event hit: category, action, label and value. */
	public static class a_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public a_2() {
			hit.put("t", "event");
		}

		public a_2 a(String category) {
			hit.put("ec", category);
			return this;
		}

		public a_2 b(String action) {
			hit.put("ea", action);
			return this;
		}

		public a_2 c(String label) {
			hit.put("el", label);
			return this;
		}

		public a_2 a(long value) {
			hit.put("ev", Long.toString(value));
			return this;
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
