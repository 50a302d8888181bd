// Stand-in for the Facebook SDK's GraphRequest (outside code that cannot be had here).
// This device has no network: executing a request answers its callback with a connection error
// and no body.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
	/** Request callback. */
	public interface b {
		void a(r response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final String httpMethod;
	private final JSONObject graphObject;
	private final b callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, String httpMethod, JSONObject graphObject, b callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.graphObject = graphObject;
		this.callback = callback;
	}

	/** A GET request of a graph path. */
	public static GraphRequest a(AccessToken accessToken, String graphPath, b callback) {
		return new GraphRequest(accessToken, graphPath, "GET", null, callback);
	}

	/** A POST request of an object to a graph path. */
	public static GraphRequest a(AccessToken accessToken, String graphPath, JSONObject graphObject, b callback) {
		return new GraphRequest(accessToken, graphPath, "POST", graphObject, callback);
	}

	/** Sets the request parameters. */
	public void a(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Executes the request and answers the callback. */
	public r j() {
		r response = new r(null, new j("Could not " + httpMethod + " /" + graphPath + " with " + parameters.size()
			+ " parameter(s)" + (graphObject != null ? " and a body" : "") + (accessToken == null ? " and no access token" : "")
			+ ": no network connection"));
		if (callback != null)
			callback.a(response);
		return response;
	}
}
