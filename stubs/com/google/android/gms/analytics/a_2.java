// Stand-in for the Google Analytics entry point (outside code that cannot be had here).
// No network: trackers keep their hits in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	private static a_2 instance;
	private final Map<String, d> trackers = new HashMap<String, d>();
	private Activity started;

	public static synchronized a_2 a(Context context) {
		if (instance == null)
			instance = new a_2();
		return instance;
	}

	/** The tracker for this tracking id, created on first use. */
	public synchronized d a(String trackingId) {
		d tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new d(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** Activity start reporting. */
	public void a(Activity activity) {
		started = activity;
	}

	/** Activity stop reporting. */
	public void c(Activity activity) {
		if (started == activity)
			started = null;
	}

	/** Dispatches the pending hits: with no network they are dropped. */
	public synchronized void i() {
		for (d tracker : trackers.values())
			tracker.hits.clear();
	}
}
