// Stand-in for the Facebook SDK's AccessToken (outside code that cannot be had here).
// The device has no account: no token exists until a login succeeds, and none can without network.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;
	static final List<d> trackers = new ArrayList<d>();

	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String userId, Set<String> permissions) {
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	/** The current token, or null when logged out. */
	public static synchronized AccessToken a() {
		return current;
	}

	/** Sets the current token and tells the trackers when it changed. */
	public static void b(AccessToken token) {
		AccessToken old;
		List<d> listeners;
		synchronized (AccessToken.class) {
			old = current;
			if (old == token)
				return;
			current = token;
			listeners = new ArrayList<d>(trackers);
		}
		for (d tracker : listeners)
			tracker.a(old, token);
	}

	/** The granted permissions. */
	public Set<String> d() {
		return permissions;
	}

	/** The user id. */
	public String i() {
		return userId;
	}
}
