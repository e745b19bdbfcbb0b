/*
 * Runs the local-socket server that tracked apps connect to, and routes requests to them. start
 * launches an AcceptThread, which creates a ClientSession for each connection; sessions that pass
 * the handshake join clients. enqueueRequest puts outgoing requests in the shared pendingRequests
 * list and wakes the writer threads through lock and condition. sendAndWait then blocks on the
 * request's own condition until a reader thread delivers the reply. The profiles map decides which
 * packages are enabled, and with autoManage a leaving client's profile is dropped and the last one
 * to leave triggers onIdle.
 */
package com.melrovo.stereo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer {

    /**
     * Fallback for getLogLevel when the preference cannot be parsed; starts at 4.
     */
    public int logLevel;

	//
	// Profiles.
	//

	final Map<String, String> profiles = new HashMap<String, String>();

	/**
	 * Maps a package to its profile asset name; ClientSession treats any mapped package as
	 * enabled.
	 */
	public void setProfile(final String packageName, final String profile) {
		synchronized (profiles) {
			profiles.put(packageName, profile);
		}
	}

	public void removeProfile(final String packageName) {
		synchronized (profiles) {
			profiles.remove(packageName);
		}
	}

	public boolean hasProfile(final String packageName) {
		synchronized (profiles) {
			return profiles.containsKey(packageName);
		}
	}

	//
	// Accepting connections.
	//

	private AcceptThread acceptThread;
	/**
	 * Written by the AcceptThread; when it is non-null, shutdown makes a wake-up connection.
	 */
	LocalServerSocket serverSocket;
	/**
	 * Copy-on-write, so the unsynchronized loops in sendAndWait, setSceneDepth and captureScreen
	 * iterate a snapshot while sessions come and go.
	 */
	private final List<ClientSession> clients = new CopyOnWriteArrayList<ClientSession>();

	/**
	 * Set by start and cleared by the AcceptThread when its loop ends or the socket fails to open.
	 */
	boolean running = false;

	// Set while shutting down; a blocked accept() is woken with a dummy connection.
	boolean stopping = false;

	protected final Context context;
	protected final AssetManager assets;
	protected final File directory;

	protected final StereoMonitor callback;

	/**
	 * When true, profiles are removed as their clients leave, and the last client to leave makes
	 * the server go idle.
	 */
	private boolean autoManage = true;

	/**
	 * Incremented under the pendingRequests monitor, so each sendAndWait request gets a distinct
	 * number starting at 1.
	 */
	int requestCounter;
	LinkedList<ClientRequest> pendingRequests;

	/**
	 * Guards the wait for a non-empty pending list; the list itself is guarded by its own monitor.
	 */
	Lock lock;
	Condition condition;
	
	public TrackerServer(final Context context, StereoMonitor callback, final File directory) {
		this.context = context;
		assets = this.context.getAssets();
		this.directory = directory;

		this.callback = callback;

		acceptThread = new AcceptThread(this, this);
		serverSocket = null;

		requestCounter = 0;
		pendingRequests = new LinkedList<ClientRequest>();
		logLevel = 4;
		lock = new ReentrantLock();
		condition = lock.newCondition();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void start(final boolean autoManage) {
		// A second start while running changes nothing, not even autoManage.
		if (running) return;
		this.autoManage = autoManage;

		if (callback != null) {
			callback.startMonitor();
		}

		// A thread that has already run cannot be started again.
		if (acceptThread.getState() != Thread.State.NEW) {
			acceptThread = new AcceptThread(this, this);
		}

		try {
			acceptThread.start();
			// Set only after the thread has started; the AcceptThread clears it if the socket
			// cannot be opened.
			running = true;
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	public boolean sendsFps() {
		return false;
	}

	public synchronized void shutdown() {
		stopping = true;

		// If the accept thread is blocked waiting to
		// accept connections, wake it.

		if (serverSocket != null) {
			dummyConnect("TrackerServerIn");

			try {
				// Waits for the accept thread to close the server socket and clear running.
				acceptThread.join();
			} catch (InterruptedException e) {
				Log.w("TrackerServer", "problem joining - ignore");
			}
		}

		// Finish and remove any remaining clients.

		for (int i = 0; i < clients.size();) {
			// The index stays 0 because removeClient takes the session out of the list; since
			// stopping is set, this removal does not call onIdle.
			clients.get(i).finish();
			removeClient(clients.get(i));
		}

		if (callback != null) {
			callback.stopMonitor();
		}

		// Profiles are not kept across a restart.
		profiles.clear();
	}

	public int getDisplayMode() {
		return TrackerSettings.getDisplayMode(context);
	}

	public int getSecondaryDisplayMode() {
		int secondaryDisplayMode = -1;

		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The default of -1 names "Mirror" in getSecondaryModeName; an unparsable value also
			// leaves -1.
			secondaryDisplayMode = Integer.parseInt(prefs.getString("pref_secondary_display_mode", "-1"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return secondaryDisplayMode;
	}

	public int getLogLevel() {
		int logLevel;

		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Falls back to the logLevel field when the preference is not a number.
			logLevel = Integer.parseInt(prefs.getString("pref_log_level", "4"));
		} catch (Exception e) {
			e.printStackTrace();
			logLevel = this.logLevel;
		}

		return logLevel;
	}

	/**
	 * Holds both the server monitor and the list lock while the session starts its threads.
	 */
	public synchronized void addClient(final ClientSession session) {
		synchronized (clients) {
			clients.add(session);
			session.start();
		}
	}

	public synchronized void removeClient(final ClientSession session) {
		// Runs before the list changes, so with autoManage a package that reconnects needs a new
		// setProfile.
		if (autoManage) removeProfile(session.name);

		synchronized (clients) {
			clients.remove(session);

			// Skipped during shutdown, since onIdle calls shutdown, which is already removing the
			// clients.
			if (autoManage && clients.size() == 0 && (!stopping)) {
				onIdle();
			}
		}
	}

	/**
	 * Returns the first client whose package the monitor reports as foreground, or null when there
	 * is no monitor or no such client.
	 */
	public String getReadyClientName() {
		synchronized (clients) {
			for (ClientSession client : clients) {
				if (callback != null) {
					if (callback.importanceOf(client.name) == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return client.name;
					}
				}
			}
		}
		return null;
	}

	public boolean hasClient(final String packageName) {
		synchronized (clients) {
			for (ClientSession client : clients) {
				if (client.name.equals(packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	public int getClientCount() {
		synchronized (clients) {
			return clients.size();
		}
	}

	public void onSessionEnded(final String packageName, final long activeTime) {
	}

	public JSONObject errorJson(final String error) {
		final JSONObject json = new JSONObject();
		try {
			json.put("error", error);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Returns an error JSON when the request has no "session" key, when no client has that
	 * session, or when no reply arrives before the timeout or an interrupt.
	 */
	public JSONObject sendAndWait(final JSONObject json) throws JSONException {
		final int session = json.optInt("session", -1);
		if (session == -1) {
			return errorJson("No session key found in request");
		}

		synchronized (pendingRequests) {
			// The number written into the caller's JSON is what ClientSession.handleMessage
			// matches the reply against.
			json.put("request", ++requestCounter);
		}
		ClientResponse response = null;
		for (final ClientSession client : clients) {
			if (client.getSession() == session) {
				// Detached, so the writer leaves it listed until the reply arrives; it is removed
				// below.
				ClientRequest request = enqueueRequest(json, true);
				request.lock.lock();
				boolean working = true;
				try {
					// await returns false once the timeout passes, which ends the loop; a reply
					// that sets response ends it earlier, and the loop also absorbs spurious
					// wakeups.
					while (working && (request.response == null)) {
						// Wait up to 360 seconds for the response.
						working = request.condition.await(360, TimeUnit.SECONDS);
					}
					response = request.response;
				} catch (InterruptedException e) {
					Log.w("TrackerServer", "Interrupted while waiting for JSON response: " + e);
				} finally {
					request.lock.unlock();
				}
				// Removed whether or not a reply came.
				removeRequest(request);
				break;
			}
		}

		if (response == null) {
			return errorJson("No response received for request");
		}
		return response.data;
	}		

	public void setSceneDepth(final String packageName) {
		try {
			final JSONObject json = new JSONObject();
			json.put("driver", -1);
			json.put("q", "quickSet");
			json.put("var", "sceneDepth");

			for (final ClientSession session : clients) {
				if (session.name.equals(packageName)) {
					// Takes the stored depth, or 0.0 when the package has none.
					json.put("value", TrackerSettings.hasSceneDepth(context, session.name) ? TrackerSettings.getSceneDepth(context, session.name) : 0.0);
					// Not detached: the writer removes it once sent, and no reply is awaited.
					enqueueRequest(json, false);
				}
			}
		} catch (JSONException e) {
			Log.w("TrackerServer", "JSON error: " + e);
		}
	}

	/**
	 * Forgets the stored depth of the game and sends its quickSet again, which then carries 0.0
	 * for "no depth set".
	 */
	public void resetDepth(final String packageName) {
		TrackerSettings.removeSceneDepth(context, packageName);
		setSceneDepth(packageName);
	}

	public void setMotionViewMode(final String packageName) {
		try {
			final JSONObject json = new JSONObject();
			json.put("driver", -1);
			json.put("q", "quickSet");
			json.put("var", "motionview");

			for (final ClientSession session : clients) {
				if (session.name.equals(packageName)) {
					enqueueRequest(json, false);
				}
			}
		} catch (JSONException e) {
			Log.w("TrackerServer", "JSON error: " + e);
		}
	}

	public String getDisplayModeName() {
		// Only the low 8 bits select the name; for example 0x106 gives 6, "LeftRight". Values
		// outside 0 to 11 give an empty string.
		final int displayMode = getDisplayMode() & 0xff;
		String name = "";
		switch (displayMode) {
		case 0:
			name = "2D";
			break;
		case 1:
			name = "ColInterlaced";
			break;
		case 2:
			name = "RowInterlaced";
			break;
		case 3:
			name = "ColInterlacedHQ";
			break;
		case 4:
			name = "RowInterlacedHQ";
			break;
		case 5:
			name = "Anaglyph";
			break;
		case 6:
			name = "LeftRight";
			break;
		case 7:
			name = "AboveBelow";
			break;
		case 8:
			name = "ComponentInterlaced";
			break;
		case 9:
			name = "HMD";
			break;
		case 10:
			name = "DynamicPerspective";
			break;
		case 11:
			name = "Slanted";
			break;
		}
		return name;
	}

	public String getSecondaryModeName() {
		// Only -1, 6 and 7 have names; any other value gives an empty string.
		final int displayMode = getSecondaryDisplayMode();
		String name = "";
		switch (displayMode) {
		case -1:
			name = "Mirror";
			break;
		case 6:
			name = "LeftRight";
			break;
		case 7:
			name = "AboveBelow";
			break;
		}
		return name;
	}

	protected void signalRequests() {
		// Wakes every writer thread blocked in waitForClient.
		lock.lock();
		try {
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public LinkedList<ClientRequest> getPendingRequests() {
		// Callers synchronize on the returned list while they iterate it.
		return pendingRequests;
	}

	public void waitForClient() {
		lock.lock();
		try {
			// Rechecks the list after each wakeup; an interrupt makes it return, empty or not.
			while (pendingRequests.isEmpty()) {
				condition.await();
			}
		} catch (InterruptedException e) {
		} finally {
			lock.unlock();
		}
	}

	ClientRequest enqueueRequest(final JSONObject json, final boolean detached) {
		final ClientRequest request = new ClientRequest(this, json, detached);

		synchronized (pendingRequests) {
			pendingRequests.add(request);
		}

		// Signalled after the add, so a woken writer finds the request.
		signalRequests();

		return request;
	}

	void removeRequest(final ClientRequest request) {
		synchronized (pendingRequests) {
			pendingRequests.remove(request);
		}
	}

	/**
	 * Opens and at once closes a connection to the address; a failure is only logged.
	 */
	void dummyConnect(final String address) {
		try {
			final LocalSocket sock = new LocalSocket();
			sock.connect(new LocalSocketAddress(address));
			sock.close();
		} catch (IOException e) {
			Log.w("TrackerServer", "IOException in IgnitionNet.dummyConnection " + e);
		}
	}

	/**
	 * Called when the last client leaves under autoManage; subclasses extend it.
	 */
	public void onIdle() {
		shutdown();
	}

	public void onProfileSelected(final String packageName) {
	}
	public void onFpsChanged(final double fps) {
	}
	public void onSecondScreen() {
	}

	/**
	 * Sends a "capture" query to the first session of the package and waits for its reply. It
	 * returns the directory joined with the reply's "resource" name. It returns null when there is
	 * no such session, no directory or any error, including a reply without "resource".
	 */
	public final String captureScreen(final String packageName) {
		try {
			JSONObject response = null;
			final JSONObject json = new JSONObject();

			for (final ClientSession session : clients) {
				if (session.name.equals(packageName)) {
					json.put("session", session.session);
					json.put("driver", -1);
					json.put("q", "capture");
					response = sendAndWait(json);
					break;
				}
			}

			if (response != null && directory != null) {
				return directory + "/" + response.getString("resource");
			}
		} catch (Exception e) {
			Log.e("TrackerServer", "captureScreen error " + e.toString());
		}
		return null;
	}
}
