// Stand-in for the Play Games achievements API (outside code that cannot be had here).
package com.google.android.gms.games.b;

import android.content.Intent;

import com.google.android.gms.common.api.c;

public class g {
	/** The intent that shows the achievements. */
	public static Intent a(c client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	/** Submits a value under the id. */
	public static void a(c client, String id, long value) {
		client.submit(id, value);
	}
}
