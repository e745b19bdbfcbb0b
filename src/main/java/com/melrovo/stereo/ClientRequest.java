/*
 * Describes one outgoing request queued on the tracker. It holds the JSON to send and a done flag
 * that a writer sets once it has sent it. sendAndWait waits on the lock and condition until a
 * reader fills in the response. Detached requests stay queued after they are sent.
 */
package com.melrovo.stereo;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class ClientRequest {
	final TrackerServer server;
	public JSONObject json;
	public boolean done;
	public ClientResponse response;

	public Lock lock;
	public Condition condition;

	public ClientRequest(final TrackerServer server, final JSONObject json, final boolean detached) {
		this.server = server;
		this.json = json;
		done = false;
		response = null;

		lock = new ReentrantLock();
		condition = lock.newCondition();

		this.detached = detached;
	}

	public boolean detached;
}
