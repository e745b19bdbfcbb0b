/*
 * Frames messages over a LocalSocket as a 4-byte big-endian length followed by that many bytes,
 * and builds ClientMessage objects from the frames. When a message's JSON has "payload": true, a
 * second frame follows with raw bytes. Each instance is opened for input, output or both.
 */
package com.melrovo.stereo;

import android.net.LocalSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {
	/**
	 * True once the requested streams were obtained; it stays false if getInputStream or
	 * getOutputStream threw.
	 */
	boolean open;
	DataInputStream input;
	DataOutputStream output;
	LocalSocket socket;

	final TrackerServer server;

	public SocketIO(final TrackerServer server, final LocalSocket socket,
			final boolean hasInput, final boolean hasOutput) {
		this.server = server;

		open = false;
		this.socket = socket;

		try {
			input = hasInput ? (new DataInputStream(socket.getInputStream()))
					: null;
			output = hasOutput ? (new DataOutputStream(socket
					.getOutputStream())) : null;
			open = true;
		} catch (IOException e) {
			Log.e("TrackerServer", "Error initializing LocalSocketIO " + e);
		}
	}

	public void sendJson(final JSONObject json) {
		// A null object sends nothing; otherwise the compact JSON text is encoded with the
		// platform default charset.
		if (json != null)
			sendBytes(json.toString().getBytes());
	}

	/**
	 * Write errors are only logged, so callers cannot tell that a send failed.
	 */
	public void sendBytes(final byte[] bytes) {
		try {
			output.writeInt(bytes.length);
			output.write(bytes, 0, bytes.length);
			output.flush();
		} catch (IOException e) {
			Log.e("TrackerServer", "Error writing message: " + e);
		}
	}

	public byte[] readBytes() {
		byte[] bytes = null;

		try {
			// Example: a length of 5 followed by "hello" returns those 5 bytes, and a length of 0
			// returns an empty array.
			final int size = input.readInt();
			bytes = new byte[size];
			int left = size;
			int offset = 0;
			while (left > 0) {
				final int amount = input.read(bytes, offset, left);
				// If the stream ends before the frame is complete, the partial frame is discarded
				// and null is returned.
				if (amount <= 0) {
					bytes = null;
					break;
				}
				left -= amount;
				offset = size - left;
			}
		} catch (IOException e) {
			Log.e("TrackerServer", "Error reading message: " + e);
			bytes = null;
		}
		return bytes;
	}

	public boolean isOpen() {
		return open;
	}

	// Returns a message without JSON when nothing could be read, or null on a JSON error.
	public ClientMessage readMessage() {
		final ClientMessage message = new ClientMessage(this.server);
		byte[] bytes = readBytes();

		if (bytes != null) {
			try {
				// An empty frame yields a message with no JSON, which ClientSession treats like a
				// closed connection.
				if (bytes.length > 0) {
					message.json = new JSONObject(new String(bytes));
					boolean hasPayload = message.json.optBoolean("payload", false);

					if (hasPayload) {
						// The payload is null if its frame could not be read.
						bytes = readBytes();
						message.payload = bytes;
					}
				}
			} catch (JSONException e) {
				Log.w("TrackerServer", "JSON error: " + e);
				return null;
			}
		}
		return message;
	}
}
