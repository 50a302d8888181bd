// Stand-in for the Facebook SDK's CallbackManager (outside code that cannot be had here).
// Activity results are handed to the handler registered for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e {
	/** A handler of the results of one request code. */
	public interface b {
		boolean a(int resultCode, Intent data);
	}

	/** Factory. */
	public static class a_2 {
		public static e a() {
			return new e();
		}
	}

	private final Map<Integer, b> handlers = new HashMap<Integer, b>();

	/** Registers the handler of a request code. */
	public void a(int requestCode, b handler) {
		handlers.put(requestCode, handler);
	}

	/** Hands an activity result to its handler; false when the request code is not the SDK's. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		b handler = handlers.get(requestCode);
		return handler != null && handler.a(resultCode, data);
	}
}
