/*
 * Wraps the JSON reply that a client sent for a numbered request; sendAndWait returns it.
 */
package com.melrovo.stereo;

import org.json.JSONObject;

public class ClientResponse {
	public JSONObject data;

	public ClientResponse(final TrackerServer server, final JSONObject data) {
		this.server = server;
		this.data = data;
	}

	final TrackerServer server;
}
