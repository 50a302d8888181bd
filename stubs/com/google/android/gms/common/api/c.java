// Stand-in for the Play services API client (outside code that cannot be had here).
// It keeps whether the user signed in and what was submitted while signed in; no network.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

public class c {
	private boolean connected;
	private final Map<String, Long> submitted = new HashMap<String, Long>();

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** Records a value for an id; kept only while signed in, as the service would. */
	public void submit(String id, long value) {
		if (connected)
			submitted.put(id, value);
	}

	public Long getSubmitted(String id) {
		return submitted.get(id);
	}
}
