// Stand-in for the Google Analytics tracker (outside code that cannot be had here).
// Hits are kept in memory; nothing is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
	final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final String trackingId;
	private String appName;
	private String screenName;

	d(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Sets the app name sent with each hit. */
	public void b(String name) {
		appName = name;
	}

	/** Sets the screen name sent with each hit. */
	public void a(String name) {
		screenName = name;
	}

	/** Records a hit built by one of the builders. */
	public void a(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<String, String>(hit);
		copy.put("tid", trackingId);
		if (appName != null)
			copy.put("an", appName);
		if (screenName != null)
			copy.put("cd", screenName);
		hits.add(copy);
	}
}
