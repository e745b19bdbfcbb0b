package com.melrovo.stereo;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Acts as a game's driver: connects to TrackerServerIn, listens on TrackerClient.&lt;session&gt;
 * for the server's channel, and speaks the tracker's length-prefixed JSON.
 */
public class TestDriver {
	private final LocalServerSocket listener;
	private final LocalSocket toServer;
	private final LocalSocket fromServer;
	private final DataOutputStream out;
	private final DataInputStream in;

	/** The server's answer to the handshake. */
	public final JSONObject handshake;

	public TestDriver(int session, String name) throws Exception {
		listener = new LocalServerSocket("TrackerClient." + session);
		toServer = connect();
		out = new DataOutputStream(toServer.getOutputStream());
		send(new JSONObject().put("session", session).put("name", name));
		fromServer = listener.accept();
		in = new DataInputStream(fromServer.getInputStream());
		handshake = read();
	}

	/** Connects to TrackerServerIn. */
	static LocalSocket connect() throws Exception {
		LocalSocket socket = new LocalSocket();
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				socket.connect(new LocalSocketAddress("TrackerServerIn"));
				return socket;
			} catch (IOException e) {
				// The server's accept thread may not listen yet.
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(20);
			}
		}
	}

	public synchronized void send(JSONObject json) throws IOException {
		write(json.toString().getBytes());
	}

	/** Sends a message with a payload after it. */
	public synchronized void send(JSONObject json, byte[] payload) throws Exception {
		write(json.put("payload", true).toString().getBytes());
		write(payload);
	}

	void write(byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	/** The next message from the server. */
	public JSONObject read() throws Exception {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new JSONObject(new String(bytes));
	}

	/** Answers the next request with the given fields and its request number. */
	public JSONObject answer(JSONObject reply) throws Exception {
		JSONObject request = read();
		send(reply.put("request", request.getInt("request")));
		return request;
	}

	public void close() throws IOException {
		toServer.close();
		fromServer.close();
		listener.close();
	}

	/** Waits up to five seconds for a condition. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(10);
		}
		return true;
	}
}
