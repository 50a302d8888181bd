// Stand-in for the Facebook SDK's AppEventsLogger (outside code that cannot be had here).
// This device has no network, so the app events are kept in the pending queue and never flushed.
package com.facebook.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class g {
	public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
	public static final String EVENT_NAME_DEACTIVATED_APP = "fb_mobile_deactivate_app";

	private static final List<String> pending = new ArrayList<String>();

	/** Logs that the app was activated. */
	public static void a(Context context) {
		log(context, EVENT_NAME_ACTIVATED_APP);
	}

	/** Logs that the app was deactivated. */
	public static void b(Context context) {
		log(context, EVENT_NAME_DEACTIVATED_APP);
	}

	/** The events waiting for a connection. */
	public static synchronized List<String> getPendingEvents() {
		return new ArrayList<String>(pending);
	}

	private static synchronized void log(Context context, String eventName) {
		pending.add(context.getPackageName() + ":" + eventName);
	}
}
