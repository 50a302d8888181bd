// Stand-in for the Facebook SDK's LoginResult (outside code that cannot be had here).
package com.facebook.login;

import com.facebook.AccessToken;

public class h {
	private final AccessToken accessToken;

	public h(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken a() {
		return accessToken;
	}
}
