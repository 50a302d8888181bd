// Stand-in for the Play Games sign-in helper (outside code that cannot be had here).
// There is no account on this device: a start reports "not signed in"; only the user's own
// sign-in call signs in, and a sign-out signs out.
package com.google.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.common.api.c;

public class a_2 {
	/** Sign-in listener. */
	public interface a_3 {
		/** Signed in. */
		void m();

		/** Not signed in. */
		void n();
	}

	private final Activity activity;
	private final c client = new c();
	private a_3 listener;

	public a_2(Activity activity, int clients) {
		this.activity = activity;
	}

	/** Sets up the helper with its listener. */
	public void a(a_3 listener) {
		this.listener = listener;
	}

	/** Activity start: connects if signed in, else reports not signed in. */
	public void a(Activity activity) {
		report();
	}

	/** Activity stop. */
	public void c() {
	}

	/** Activity result: none of the helper's own requests is ever started here. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public c b() {
		return client;
	}

	/** The user's own sign-in call. */
	public void e() {
		client.setConnected(true);
		report();
	}

	/** Sign-out. */
	public void d() {
		client.setConnected(false);
		report();
	}

	/** A plain dialog showing the message. */
	public Dialog b(String message) {
		return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
	}

	private void report() {
		if (listener == null)
			return;
		if (client.isConnected())
			listener.m();
		else
			listener.n();
	}
}
