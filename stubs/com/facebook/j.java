// Stand-in for the Facebook SDK's FacebookException (outside code that cannot be had here).
package com.facebook;

public class j extends RuntimeException {
	public j(String message) {
		super(message);
	}
}
