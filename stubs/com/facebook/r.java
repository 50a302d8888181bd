// Stand-in for the Facebook SDK's GraphResponse (outside code that cannot be had here).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class r {
	private final String body;
	private final j error;

	/** A response with the raw body received (null when none arrived) and the error, if any. */
	public r(String body, j error) {
		this.body = body;
		this.error = error;
	}

	/** The error of the request, or null. */
	public j a() {
		return error;
	}

	/** The body as a JSON object, or null when there is no body or it is not an object. */
	public JSONObject b() {
		if (body == null)
			return null;
		try {
			return new JSONObject(body);
		}
		catch (JSONException e) {
			return null;
		}
	}
}
