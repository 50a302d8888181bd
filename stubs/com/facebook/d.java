// Stand-in for the Facebook SDK's AccessTokenTracker (outside code that cannot be had here).
// It tracks from its construction until b() and hears every change of the current token.
package com.facebook;

public abstract class d {
	public d() {
		synchronized (AccessToken.class) {
			AccessToken.trackers.add(this);
		}
	}

	/** The current token changed. */
	protected abstract void a(AccessToken oldAccessToken, AccessToken currentAccessToken);

	/** Stops tracking. */
	public void b() {
		synchronized (AccessToken.class) {
			AccessToken.trackers.remove(this);
		}
	}
}
