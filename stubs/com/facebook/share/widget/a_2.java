// Stand-in for the Facebook SDK's GameRequestDialog (outside code that cannot be had here).
// The request goes through the web dialog, which this device, having no network, cannot load: a
// shown request fails with a connection error, and its activity result is a cancel or that error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.h;
import com.facebook.j;
import com.facebook.share.model.GameRequestContent;

public class a_2 {
	/** The request code of the game request dialog. */
	public static final int REQUEST_CODE = 0xface + 9;

	/** Result: the request id and its recipients. */
	public static final class a_3 {
	}

	private final Activity activity;
	private h<a_3> callback;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	/** Registers the callback with a callback manager. */
	public void a(e callbackManager, final h<a_3> callback) {
		this.callback = callback;
		callbackManager.a(REQUEST_CODE, new e.b() {
			@Override
			public boolean a(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED)
					callback.a();
				else
					callback.a(noConnection(null));
				return true;
			}
		});
	}

	/** Whether the content can be shown: the web dialog is always there. */
	public boolean a(GameRequestContent content) {
		return content != null;
	}

	/** Shows the request. */
	public void b(GameRequestContent content) {
		if (callback != null)
			callback.a(noConnection(content));
	}

	private j noConnection(GameRequestContent content) {
		return new j("Game request" + (content != null ? " \"" + content.getMessage() + "\" to " + content.getFilters() : "")
			+ " from " + activity.getPackageName() + " failed: no network connection");
	}
}
