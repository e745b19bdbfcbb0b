/*
 * Drives a real TrackerServer over local sockets, with TestDriver acting as the game. It covers
 * the handshake, the game's messages, server requests paired with replies by number, session end,
 * restart, and the names of stored display modes. RecordingServer stores each callback in a
 * concurrent list, queue or counter. Replies and callbacks arrive asynchronously, so the test
 * polls or awaits these instead of reading them at once. Each test builds a fresh server on the
 * tracker folder under the files directory. tearDown closes the driver first and shuts the server
 * down only if it still runs.
 */
package com.melrovo.stereo;

import static com.melrovo.stereo.TestDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerServerTest {
	static final String GAME = "com.example.turboracer";

	/** Records what the server tells its subclass. */
	static class RecordingServer extends TrackerServer {
		/**
		 * A copy-on-write list lets await read the size while addClient adds sessions.
		 */
		final List<ClientSession> sessions = new CopyOnWriteArrayList<ClientSession>();
		final BlockingQueue<Double> fps = new LinkedBlockingQueue<Double>();
		final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();
		final AtomicInteger secondScreens = new AtomicInteger();
		final AtomicInteger idles = new AtomicInteger();

		RecordingServer(Context context, File directory) {
			super(context, null, directory);
		}

		@Override
		public synchronized void addClient(ClientSession session) {
			sessions.add(session);
			super.addClient(session);
		}

		@Override
		public void onFpsChanged(double value) {
			fps.add(value);
		}

		@Override
		public void onSecondScreen() {
			secondScreens.incrementAndGet();
		}

		@Override
		public void onSessionEnded(String packageName, long activeTime) {
			ended.add(packageName + ":" + activeTime);
		}

		@Override
		public void onIdle() {
			idles.incrementAndGet();
			// Calls super, so the server's own idle handling still runs and only the count is
			// added.
			super.onIdle();
		}
	}

	Context context;
	File dir;
	RecordingServer server;
	TestDriver driver;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dir = new File(context.getFilesDir(), "tracker");
		dir.mkdirs();
		server = new RecordingServer(context, dir);
	}

	@After
	public void tearDown() throws Exception {
		if (driver != null) driver.close();
		// Tests started with autoManage end with the server already stopped, so shutdown is
		// skipped then.
		if (server.isRunning()) server.shutdown();
	}

	/** Starts the server with a profile for GAME and connects GAME's driver as session 7. */
	private void connectGame(boolean autoManage) throws Exception {
		// The profile is set before start so that session 7's handshake already finds it.
		server.setProfile(GAME, "turbo_racer");
		server.start(autoManage);
		driver = new TestDriver(7, GAME);
		// The driver's constructor returns once the handshake is read, but the session may be
		// added later, hence the wait.
		assertTrue(await(() -> server.sessions.size() == 1));
	}

	@Test
	public void handshakeEnablesOnlyGamesWithAProfile() throws Exception {
		connectGame(false);
		JSONObject handshake = driver.handshake;
		// A game with a profile gets enabled true and its session number echoed. It also gets its
		// profile and the default profile, and a sceneDepth of 1.0 because no depth is stored.
		assertTrue(handshake.getBoolean("enabled"));
		assertEquals(7, handshake.getInt("session"));
		assertEquals(4, handshake.getInt("loglevel"));
		assertEquals(1.0, handshake.getDouble("sceneDepth"), 0);
		assertEquals("Turbo Racer", handshake.getJSONObject("profile").getString("name"));
		assertEquals("default", handshake.getJSONObject("defaultProfile").getString("name"));
		assertTrue(server.hasClient(GAME));

		// A package without a profile still gets a handshake, but with enabled false and no
		// profile, and it is not counted as a client.
		TestDriver stranger = new TestDriver(8, "com.example.unknown");
		assertFalse(stranger.handshake.getBoolean("enabled"));
		assertFalse(stranger.handshake.has("profile"));
		stranger.close();
		assertEquals(1, server.getClientCount());
		assertFalse(server.hasClient("com.example.unknown"));
	}

	@Test
	public void driverMessagesRegisterDriversWriteResourcesAndReport() throws Exception {
		connectGame(false);
		// Drivers are sent as 2 and then 1 but expected as [1, 2], in numeric order rather than
		// arrival order.
		driver.send(new JSONObject().put("q", "ping").put("driver", 2));
		driver.send(new JSONObject().put("q", "ping").put("driver", 1));
		// The second write to shot.png must leave "first" in the file. The ".." path must not
		// create a file in the parent directory. The repeated secondScreen must be reported only
		// once.
		driver.send(new JSONObject().put("q", "resource").put("path", "shot.png"), "first".getBytes());
		driver.send(new JSONObject().put("q", "resource").put("path", "shot.png"), "second".getBytes());
		driver.send(new JSONObject().put("q", "resource").put("path", "../outside.png"), "out".getBytes());
		driver.send(new JSONObject().put("q", "secondScreen").put("active", true));
		driver.send(new JSONObject().put("q", "secondScreen").put("active", true));
		driver.send(new JSONObject().put("q", "fpsView").put("fps", 59.5));

		// Messages are handled in order, so all are handled once the frame rate arrives.
		assertEquals(59.5, server.fps.poll(5, TimeUnit.SECONDS), 0);
		assertEquals(Arrays.asList(1, 2), server.sessions.get(0).drivers);
		assertEquals("first", new String(Files.readAllBytes(new File(dir, "shot.png").toPath())));
		assertFalse(new File(context.getFilesDir(), "outside.png").exists());
		assertEquals(1, server.secondScreens.get());
	}

	@Test
	public void requestsReachTheGameAndRepliesArePairedByNumber() throws Exception {
		connectGame(false);
		// A request without a session key gets an error object back rather than waiting for a
		// game.
		assertEquals("No session key found in request",
				server.sendAndWait(new JSONObject().put("q", "status")).getString("error"));

		ExecutorService pool = Executors.newSingleThreadExecutor();
		// sendAndWait blocks until the reply arrives, so it runs on another thread while the test
		// answers as the game. answer copies the request number into the reply, which is how the
		// server pairs the two.
		Future<JSONObject> reply = pool.submit(() -> server.sendAndWait(new JSONObject().put("session", 7).put("q", "status")));
		assertEquals("status", driver.answer(new JSONObject().put("status", "ok")).getString("q"));
		assertEquals("ok", reply.get(5, TimeUnit.SECONDS).getString("status"));

		// The reply names the resource capture.png, and captureScreen returns that name resolved
		// inside dir.
		Future<String> capture = pool.submit(() -> server.captureScreen(GAME));
		assertEquals("capture", driver.answer(new JSONObject().put("resource", "capture.png")).getString("q"));
		assertEquals(dir + "/capture.png", capture.get(5, TimeUnit.SECONDS));
		pool.shutdown();

		// setSceneDepth sends the stored depth as a quickSet and expects no reply, so the test
		// reads it straight off the socket.
		TrackerSettings.setSceneDepth(context, GAME, 1.5f);
		server.setSceneDepth(GAME);
		JSONObject quickSet = driver.read();
		assertEquals("quickSet", quickSet.getString("q"));
		assertEquals("sceneDepth", quickSet.getString("var"));
		assertEquals(1.5, quickSet.getDouble("value"), 0);

		// resetDepth sends 0.0 and removes the stored value, after which getSceneDepth falls back
		// to 1.0.
		server.resetDepth(GAME);
		assertEquals(0.0, driver.read().getDouble("value"), 0);
		assertFalse(TrackerSettings.hasSceneDepth(context, GAME));
		assertEquals(1.0f, TrackerSettings.getSceneDepth(context, GAME), 0);

		server.setMotionViewMode(GAME);
		assertEquals("motionview", driver.read().getString("var"));
	}

	@Test
	public void closedDriverEndsTheSessionAndIdlesTheServer() throws Exception {
		// With autoManage on, closing the driver ends the session with a non-negative active time.
		// The server then goes idle exactly once, stops, and no longer has GAME's profile.
		connectGame(true);
		driver.close();
		driver = null;
		String ended = server.ended.poll(5, TimeUnit.SECONDS);
		assertTrue(ended, ended.startsWith(GAME + ":"));
		assertTrue(Long.parseLong(ended.substring(GAME.length() + 1)) >= 0);
		assertTrue(await(() -> !server.isRunning()));
		assertFalse(server.hasProfile(GAME));
		assertEquals(1, server.idles.get());
	}

	@Test
	public void brokenConnectionsAreDroppedAndTheServerStartsAndStopsAgain() throws Exception {
		connectGame(true);
		// A message that is no JSON ends the session, as a closed driver does.
		driver.write("{".getBytes());
		assertTrue(server.ended.poll(5, TimeUnit.SECONDS).startsWith(GAME + ":"));
		assertTrue(await(() -> !server.isRunning()));

		// A connection closed before its hello is dropped, and the next driver is still served.
		server.start(true);
		TestDriver.connect().close();
		driver.close();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		driver = pool.submit(() -> new TestDriver(8, GAME)).get(5, TimeUnit.SECONDS);
		pool.shutdown();
		assertTrue(server.isRunning());
	}

	@Test
	public void displayModeNamesFollowTheStoredModes() {
		// names[i] is the expected name for stored mode i, for 0 through 11. Mode 12 has no name
		// and gives an empty string.
		String[] names = {"2D", "ColInterlaced", "RowInterlaced", "ColInterlacedHQ", "RowInterlacedHQ", "Anaglyph",
				"LeftRight", "AboveBelow", "ComponentInterlaced", "HMD", "DynamicPerspective", "Slanted"};
		for (int mode = 0; mode < names.length; mode++) {
			setPref("pref_display_mode", Integer.toString(mode));
			assertEquals(names[mode], server.getDisplayModeName());
		}
		// Only the low byte names the mode.
		setPref("pref_display_mode", "65542");
		// 65542 is 0x10006, whose low byte 6 gives LeftRight.
		assertEquals("LeftRight", server.getDisplayModeName());
		setPref("pref_display_mode", "12");
		assertEquals("", server.getDisplayModeName());

		setPref("pref_secondary_display_mode", "7");
		assertEquals("AboveBelow", server.getSecondaryModeName());
		setPref("pref_secondary_display_mode", "6");
		assertEquals("LeftRight", server.getSecondaryModeName());
		// An unreadable value counts as mirroring.
		setPref("pref_secondary_display_mode", "wide");
		assertEquals("Mirror", server.getSecondaryModeName());
	}

	private void setPref(String key, String value) {
		// commit writes synchronously, so the value is stored before the server reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
