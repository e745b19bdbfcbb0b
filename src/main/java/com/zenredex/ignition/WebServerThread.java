package com.zenredex.ignition;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts the capture server's connections and serves each on a {@link ServerConnectionTask}.
 */
class WebServerThread extends Thread {
	/** The capture server. */
	final WebServer server;

	/** Listening socket; null when the port could not be opened. */
	private ServerSocket socket = null;

	WebServerThread (WebServer server) {
		this.server = server;
		try {
			socket = new ServerSocket(WebServer.PORT);
		} catch (IOException e) {
			Log.e("WebServer", "Could not open port " + WebServer.PORT + ": " + e);
		}
	}

	boolean isRunning () {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Closes the listening socket, which ends the accept loop.
	 */
	void close () {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.w("WebServer", "Problem closing the server socket " + e);
		}
	}

	@Override
	public void run () {
		while (isRunning()) {
			try {
				Socket connection = socket.accept();
				new Thread(new ServerConnectionTask(this, connection)).start();
			} catch (IOException e) {
				break;
			}
		}
	}
}
