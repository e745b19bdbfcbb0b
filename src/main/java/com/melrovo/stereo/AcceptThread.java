/*
 * Runs the accept loop of a TrackerServer on its own thread and shares the server's running,
 * stopping and serverSocket fields with it. It opens the local server socket and hands each
 * accepted connection to a new ClientSession. To stop it, the server sets stopping and then makes
 * a dummy connection, so the blocked accept returns and the loop sees the flag.
 */
package com.melrovo.stereo;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.IOException;

class AcceptThread extends Thread {
	final TrackerServer server;
	private final TrackerServer trackerRef;

	/**
	 * @param server
	 *            The server whose state this thread updates
	 * @param tracker
	 *            The tracker parent
	 */
	public AcceptThread(final TrackerServer server, final TrackerServer tracker) {
		this.server = server;
		trackerRef = tracker;
	}

	@Override
	public void run() {
		// Cleared first so that a restart after an earlier shutdown does not exit at once.
		server.stopping = false;
		try {
			server.serverSocket = new LocalServerSocket("TrackerServerIn");
		} catch (final Throwable e) {
			Log.e("TrackerServer", "Tracker server could not open.");
			e.printStackTrace();
			// Lets isRunning report false, so a later start can try again.
			server.running = false;
			return;
		}

		while (!server.stopping) {
			try {
				final LocalSocket incomingSock = server.serverSocket.accept();
				if (incomingSock == null) {
					continue;
				}

				// A connection that arrives after stopping is set is the wake-up connection from
				// shutdown, so it is closed instead of becoming a session.
				if (server.stopping) {
					incomingSock.close();
					break;
				}
				// The session constructor does the handshake and registers itself with the
				// tracker; nothing here keeps the reference.
				new ClientSession(server, trackerRef, incomingSock);

			} catch (IOException e) {
				Log
						.w("TrackerServer", "Tracker caught IOException in run() "
								+ e);
				e.printStackTrace();
				break;
			}
		}

		try {
			server.serverSocket.close();
		} catch (final Throwable e) {
			Log.w("TrackerServer", "Problem closing tracker socket - ignored");
			e.printStackTrace();
		}

		server.running = false;
	}
}
