// Stand-in for the Facebook SDK's LoginManager (outside code that cannot be had here).
// The device has no account and no network: a login attempt fails with a connection error, a login
// activity result is a cancel (RESULT_CANCELED) or that same failure, and a logout clears the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.e;
import com.facebook.j;

import java.util.Collection;

public class g {
	/** The request code of the login activity. */
	public static final int REQUEST_CODE = 0xface;

	private static g instance;

	private com.facebook.h<h> callback;

	public static synchronized g c() {
		if (instance == null)
			instance = new g();
		return instance;
	}

	/** Registers the login callback with a callback manager; it replaces any earlier one. */
	public void a(e callbackManager, final com.facebook.h<h> callback) {
		this.callback = callback;
		callbackManager.a(REQUEST_CODE, new e.b() {
			@Override
			public boolean a(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED)
					callback.a();
				else
					callback.a(noConnection());
				return true;
			}
		});
	}

	/** Logs in with read permissions. */
	public void a(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	/** Logs in with publish permissions. */
	public void b(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	/** Logs out. */
	public void d() {
		AccessToken.b(null);
	}

	private void logIn(Collection<String> permissions) {
		if (callback != null)
			callback.a(new j("Log in with " + permissions + " failed: no network connection"));
	}

	private static j noConnection() {
		return new j("Log in failed: no network connection");
	}
}
