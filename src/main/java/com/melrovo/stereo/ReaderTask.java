/*
 * Runnable body of the reader thread that ClientSession.start creates; it stays in the owner's
 * readLoop until the session ends.
 */
package com.melrovo.stereo;

/**
 * A runnable that calls ClientSession.readLoop()
 */
class ReaderTask implements Runnable {
    final ClientSession client;
    final ClientSession owner;

    ReaderTask(final ClientSession client, final ClientSession owner) {
        this.client = client;
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.readLoop();
    }
}
