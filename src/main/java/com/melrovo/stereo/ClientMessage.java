/*
 * Holds one decoded message from a client socket: its JSON header and an optional binary payload
 * that follows it.
 */
package com.melrovo.stereo;

import org.json.JSONObject;

public class ClientMessage {
	public JSONObject json;
	public byte[] payload;

	ClientMessage(final TrackerServer server) {
		this.server = server;
		json = null;
		payload = null;
	}

	final TrackerServer server;
}
