/*
 * Manages one connected client. The constructor reads a hello message carrying the session number
 * and package name, connects back to the client's own socket "TrackerClient.<session>" and sends
 * it a configuration JSON. When the profile assets were read, it registers with the tracker, whose
 * addClient calls start. start launches a reader thread running readLoop, which dispatches
 * incoming messages through handleMessage, and a writer thread running writeLoop, which sends
 * requests from the tracker's shared pending list. Both loops run while running is true, and
 * finish clears it.
 */
package com.melrovo.stereo;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSession {
	/**
	 * Session number from the hello message, -1 if absent; sendAndWait matches it against the
	 * "session" key of a request.
	 */
	int session;
	SocketIO io;
	String sessionName;
	String name;
	LocalSocket socket;
	/**
	 * Outbound connection to the client's per-session socket; the initial configuration and queued
	 * requests go out over it through messageIo.
	 */
	LocalSocket channelSocket;
	SocketIO messageIo;
	boolean running;
	/**
	 * elapsedRealtime taken at start; finish uses it to report how long the session was active.
	 */
	long lastActive;

	Thread readerThread;
	Thread writerThread;

	final TrackerServer server;

	/**
	 * Makes onSecondScreen fire at most once per session.
	 */
	boolean secondScreenShown = false;

	/**
	 * Ids of the drivers that have registered with this session; a primary
	 * driver is kept at the front.
	 */
	ArrayList drivers;
	TrackerServer tracker;

	public ClientSession(final TrackerServer server, final TrackerServer tracker, final LocalSocket socket) {
		this.server = server;
		// Stays false unless both profile assets are read; only then does the session register
		// with the tracker.
		success = false;

		this.tracker = tracker;

		this.socket = socket;
		drivers = new ArrayList();
		io = new SocketIO(server, this.socket, true, false);

		if (io.isOpen()) {
			final ClientMessage message = io.readMessage();
			// A null message means a JSON error and a message without JSON means nothing could be
			// read; either one ends the handshake.
			if (message == null || message.json == null) {
				close();
				return;
			}

			session = message.json.optInt("session", -1);
			name = message.json.optString("name");

			// Example: session 3 gives "TrackerClient.3", the socket name the client listens on.
			sessionName = String.format("TrackerClient.%d", session);

			try {
				channelSocket = new LocalSocket();
				channelSocket.connect(new LocalSocketAddress(sessionName));
				messageIo = new SocketIO(server, channelSocket, false, true);

				final JSONObject json = new JSONObject();

				// Only packages mapped through setProfile get the full configuration; any other
				// package receives just enabled=false.
				final boolean enabled = tracker.hasProfile(name);
				json.put("enabled", enabled);

				if (enabled) {
					json.put("session", session);
					final int logLevel = tracker.getLogLevel();
					// A negative log level is left out of the configuration.
					if (logLevel > -1) {
						json.put("loglevel", logLevel);
					}
					json.put("displayMode", tracker.getDisplayMode());
					json.put("secondaryDisplayMode", tracker.getSecondaryDisplayMode());
					json.put("sceneDepth", TrackerSettings.getSceneDepth(server.context, name));

					json.put("sendFps", tracker.sendsFps());
					json.put("interceptionMode", getInterceptionMode());
					// True only for the two device profile types tested here.
					json.put("barrierEnableRequest", (StereoController.getDeviceProfile().type == DeviceProfile.PROP_LG3DPHONE || StereoController.getDeviceProfile().type == DeviceProfile.PROP_MTK3DPHONE));

					// The profile map can point a package at a different asset name; otherwise
					// "profiles/" + name + ".prof" is opened.
					String profile = server.profiles.get(name);
					if (profile == null) {
						profile = name;
					}

					try {
						final InputStream profileStream = server.assets.open("profiles/" + profile + ".prof", AssetManager.ACCESS_STREAMING);
						final JSONObject objProfile = new JSONObject(readStream(profileStream).trim());
						profileStream.close();
						final InputStream defaultStream = server.assets.open("profiles/default.prof", AssetManager.ACCESS_STREAMING);
						final JSONObject defaultProfile = new JSONObject(readStream(defaultStream).trim());
						defaultStream.close();

						json.put("profile", objProfile);
						json.put("defaultProfile", defaultProfile);
						success = true;

					} catch (IOException ignored) {
						// Without the profile asset, success stays false, so the session is not
						// registered, although the reply is still sent.
						json.put("profile", JSONObject.NULL);
					}

					// The driver APK is optional; when it is present, its bytes go out
					// Base64-encoded without line breaks under "driverJava".
					try {
						final InputStream apk = server.assets.open("driver-java.apk", AssetManager.ACCESS_STREAMING);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int read = -1;
						// Copies in 1024-byte chunks until read returns -1.
						while ((read = apk.read(buffer)) != -1)
							bos.write(buffer, 0, read);
						apk.close();
						byte[] driverData = bos.toByteArray();
						json.put("driverJava", Base64.encodeToString(driverData, 0, driverData.length, Base64.NO_WRAP));
					} catch (IOException e) {
						Log.w("TrackerServer", "No driver-java found");
					}
				}

				// Sent for enabled and disabled packages alike.
				messageIo.sendJson(json);
			} catch (IOException e) {
				Log.e("TrackerServer", "Error connecting to " + sessionName + ": " + e);
				close();
			} catch (JSONException e) {
			}
		}

		if (success) {
			tracker.addClient(this);
		}
	}

	/** Closes the sockets of a session that could not be set up. */
	void close() {
		try {
			socket.close();
			if (channelSocket != null) {
				channelSocket.close();
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * "\\A" matches only at the start of input, so the single token is the whole stream; next
	 * throws NoSuchElementException on an empty stream.
	 */
	public String readStream(final InputStream in) {
		return new Scanner(in).useDelimiter("\\A").next();
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the prefix test, and the
	 * appended separator keeps "/data/res2" from counting as inside "/data/res".
	 */
	private static boolean isWithinDirectory(final File base, final File file) throws IOException {
		final String basePath = base.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	public int getInterceptionMode() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(server.context);
		// The preference is stored as a string; a non-numeric value makes parseInt throw.
		return Integer.parseInt(prefs.getString("pref_interception_mode", "0"));
	}

	boolean success;

	public void start() {
		running = true;
		lastActive = SystemClock.elapsedRealtime();

		// Stereo may be used only when the display mode is supported and visual sharing is off.
		boolean foreground = StereoController.isModeSupported(tracker.getDisplayMode());

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(server.context);
		foreground = (prefs.getBoolean("pref_visual_sharing", false) ? false
				: foreground);

		// Tell the monitor whether the app may use stereo output.

		if (server.callback != null)
			server.callback.setAppForeground(name, foreground);

		// The two tasks only call back into this session's readLoop and writeLoop, each on its own
		// thread.
		readerThread = new Thread(new ReaderTask(this, this));
		writerThread = new Thread(new WriterTask(this, this));
		readerThread.start();
		writerThread.start();

		server.onProfileSelected(name);
	}

	public void finish() {
		// Time since start, reported to onSessionEnded.
		final long activeTime = SystemClock.elapsedRealtime() - lastActive;

		server.onSessionEnded(name, activeTime);

		if (server.callback != null)
			server.callback.forgetApp(name);
		// The read and write loops stop the next time they check this flag.
		running = false;
	}

	public void readLoop() {
		ClientMessage message;

		while (running) {
			message = io.readMessage();

			// End of stream or a bad message ends the session and unregisters it, which may make
			// the tracker go idle.
			if (message == null || message.json == null) {
				finish();
				tracker.removeClient(this);
				break;
			}

			handleMessage(message);
		}
	}

	public void writeLoop() {
		while (running) {
			// Blocks until the shared pending list is not empty.
			tracker.waitForClient();
			ClientRequest pendingRequest = null;
			// Counts requests that were already sent but are still listed, that is, detached ones
			// waiting for their reply.
			int pending = 0;
			synchronized (tracker.getPendingRequests()) {
				for (final Iterator i = tracker.getPendingRequests().iterator(); i.hasNext(); ) {
					final ClientRequest current = (ClientRequest) i.next();
					// Takes the first listed request that no writer has sent yet.
					if (!current.done) {
						pendingRequest = current;
						break;
					}
					pending++;
				}
			}
			if (pendingRequest != null) {
				messageIo.sendJson(pendingRequest.json);

				pendingRequest.done = true;
				// Detached requests stay listed so that the reply can be matched; sendAndWait
				// removes them afterwards.
				if (!pendingRequest.detached) {
					tracker.removeRequest(pendingRequest);
				}
			}
			else if (pending > 0) {
				try {
					Thread.sleep(1);
				} catch (final InterruptedException ignored) {
					// An interrupt ends the write loop.
					running = false;
				}
			}
		}
	}

	public int getSession() {
		return session;
	}

	boolean handleMessage(final ClientMessage message) {
		boolean handled = true;
		final JSONObject json = message.json;
		final String q = json.optString("q");

		// A ping registers a driver id. Driver 1 counts as primary unless "isPrimary" says
		// otherwise, and primaries go to the front. Repeated pings add the id again.
		if (q.equals("ping")) {
			final int driver = json.optInt("driver", -1);
			final boolean isPrimary = json.optBoolean("isPrimary",
					(driver == 1));

			if (driver >= 0) {
				if (isPrimary) {
					drivers.add(0, driver);
				} else {
					drivers.add(driver);
				}
			}

		} else if (q.equals("resource")) {
			// Resources are stored only when the server has a directory.
			if (server.directory == null) {
				return true;
			}

			final String path = json.optString("path", null);
			final File file = new File(server.directory, path);
			try {
				// Paths that resolve outside the directory, such as "../x", are skipped but still
				// reported as handled.
				if (!isWithinDirectory(server.directory, file)) {
					return true;
				}
			} catch (final IOException ignored) {
				return true;
			}
			// Without a payload nothing is written, and an IOException while writing is dropped.
			if (!file.exists() && message.payload != null) {
				try {
					// Write the payload only if the file does not exist yet.
					final OutputStream outStream = new FileOutputStream(file);
					try {
						outStream.write(message.payload);
					} finally {
						outStream.close();
					}
				} catch (final IOException ignored) {
				}
			}
		}
		else if (q.equals("fpsView")) {
			final double fps = json.optDouble("fps");
			server.onFpsChanged(fps);
		}
		else if (q.equals("secondScreen")) {
			final boolean active = json.optBoolean("active");
			// Only the first activation in a session triggers onSecondScreen.
			if (active && !secondScreenShown) {
				server.onSecondScreen();
				secondScreenShown = true;
			}
		}
		else {
			// Any other message with a positive "request" number is a reply: each pending request
			// with that number gets it as its response, and its waiting thread is signalled.
			final int request = json.optInt("request", -1);
			if (request > 0) {
				synchronized (tracker.getPendingRequests()) {
					for (final Iterator i = tracker.getPendingRequests().iterator(); i.hasNext(); ) {
						ClientRequest current = (ClientRequest) i.next();
						try {
							// signal has to be called while holding the request's own lock.
							current.lock.lock();
							if (current.json.optInt("request", -1) == request) {
								current.response = new ClientResponse(server, json);
								current.condition.signal();
							}
						} finally {
							current.lock.unlock();
						}
					}
				}
			}
			else {
				// Messages that are neither known queries nor replies are reported as unhandled.
				handled = false;
			}
		}
		return handled;
	}
}
