/*
 * Runnable body of the writer thread that ClientSession.start creates; it stays in the owner's
 * writeLoop, sending queued requests, until the session stops running.
 */
package com.melrovo.stereo;

/**
 * A runnable that calls ClientSession.writeLoop()
 */
class WriterTask implements Runnable {
	final ClientSession client;
	final ClientSession owner;

	WriterTask(final ClientSession client, final ClientSession owner) {
		this.client = client;
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.writeLoop();
	}
}
