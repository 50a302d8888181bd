// Stand-in for the Play Games leaderboards API (outside code that cannot be had here).
package com.google.android.gms.games.b;

import android.content.Intent;

import com.google.android.gms.common.api.c;

public class j {
	/** The intent that shows all leaderboards. */
	public static Intent a(c client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	/** Submits a value under the id. */
	public static void a(c client, String id, int value) {
		client.submit(id, value);
	}
}
