/*
 * Connects the engine's analytics session to classes from the com.google.android.gms.analytics
 * package. The constructor obtains one tracker object for the given tracking id through the
 * application context. Later overrides pass the product id, named events and
 * category/action/label/value events to that object. onStartApp and onResume first run the base
 * handling, then pass the activity to the same library entry point.
 */
package com.nornetor.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.resource.ResourceBank;
import com.google.android.gms.analytics.b;

public class AnalyticsTracker extends AnalyticsSession {

	private final String trackingId;
	private final Activity activity;
	private final Context appContext;
	private final com.google.android.gms.analytics.d tracker;

	public AnalyticsTracker(ResourceBank res, final String trackingId, final Activity activity) {
		super(res);
		this.trackingId = trackingId;
		this.activity = activity;
		appContext = activity.getApplicationContext();
		// The library is reached through the application context, not the activity. The object
		// returned here is the one every later call uses.
		tracker = com.google.android.gms.analytics.a_2.a(appContext).a(trackingId);
	}

	@Override
	public void setProductInfo(final String id, final String version) {
		super.setProductInfo(id, version);
		tracker.b(id);
	}

	@Override
	protected void onBeforeStart() {
		super.onBeforeStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStartApp() {
		super.onStartApp();
		com.google.android.gms.analytics.a_2.a(appContext).a(activity);
	}


	@Override
	protected void onResume() {
		super.onResume();
		com.google.android.gms.analytics.a_2.a(appContext).c(activity);
	}

	@Override
	public void onEvent(final String name) {
		// The name is passed first and a freshly built object second, and this order is kept on
		// every event.
		tracker.a(name);
		tracker.a(new b.c().a());
	}
	
	@Override
	public void sendEvent(final String category, final String action, final String label, final int value) {
		// The four values are chained into one builder, and the built result goes to the tracker
		// in a single call.
		tracker.a(new b.a_2().a(category).b(action).c(label).a(value).a());
	}

	@Override
	protected boolean shouldReset() {
		com.google.android.gms.analytics.a_2.a(appContext).i();
		// The entry point is called before returning, and the result is true on every call.
		return true;
	}

	@Override
	public boolean isTestMode() {
		return true;
	}

}
