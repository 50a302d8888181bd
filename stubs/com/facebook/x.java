// Stand-in for the Facebook SDK's ProfileTracker (outside code that cannot be had here).
// With no account there is never a profile, so a tracker never has a change to report.
package com.facebook;

public abstract class x {
	/** Stops tracking: there is no profile source to detach from. */
	public void a() {
	}
}
