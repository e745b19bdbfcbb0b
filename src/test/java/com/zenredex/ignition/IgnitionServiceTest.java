/*
 * Runs IgnitionService with its tracker server and game monitor, using a TestDriver as the game.
 * It checks commands that start and stop servers, analytics lines logged under the "Analytics"
 * tag, the FPS and depth overlays added to the window manager, sharing a capture, and the HTTP
 * capture server. The static helpers send commands through startService, and deliverCommand passes
 * the recorded intent to onStartCommand with a fresh start id. In these tests, servers 2 runs the
 * game monitor, 1 the capture server and 3 both. shown idles the main looper and then searches the
 * views held by Robolectric's window manager.
 */
package com.zenredex.ignition;

import static com.melrovo.stereo.TestDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;
import com.melrovo.stereo.TestDriver;
import com.melrovo.stereo.TrackerSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class IgnitionServiceTest {
	static final String GAME = "com.example.turboracer";

	Application app;
	ServiceController<IgnitionService> controller;
	IgnitionService service;
	TestDriver driver;
	int startId = 0;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		if (driver != null) driver.close();
		if (controller != null) controller.destroy();
	}

	private void setPref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Creates the service, as Android does on the first command. */
	private void createService() {
		controller = Robolectric.buildService(IgnitionService.class).create();
		service = controller.get();
	}

	/** Hands the service the command sent to it. */
	private void deliverCommand() {
		// getNextStartedService returns the oldest intent recorded by startService that has not
		// been read yet.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
	}

	private void foreground(String processName) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processName, 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** Puts the game in the foreground, starts the game monitor for it and connects its driver. */
	private void startGame(int servers) throws Exception {
		// The game is put in front before the command, so the monitor's first pass sees it.
		foreground(GAME);
		IgnitionService.startProfile(app, servers, GAME, "turbo_racer");
		deliverCommand();
		driver = new TestDriver(5, GAME);
		// The driver's constructor returns after the handshake, but the service may register the
		// client later.
		assertTrue(await(() -> service.hasClient(GAME)));
	}

	private static int logged(String text) {
		int count = 0;
		// Counts log lines under the tag whose message contains the text; analytics hits are
		// matched by their parameters this way.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.contains(text)) count++;
		}
		return count;
	}

	/** Waits for the monitor's pass to show the view. */
	private <T extends View> T awaitShown(Class<T> type) throws InterruptedException {
		assertTrue(await(() -> shown(type) != null));
		return shown(type);
	}

	private <T extends View> T shown(Class<T> type) {
		// Idling first runs pending main-thread work, such as adding or removing overlay windows,
		// before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (type.isInstance(view)) return type.cast(view);
		}
		return null;
	}

	@Test
	public void commandsStartAndStopTheGameMonitor() throws Exception {
		createService();
		startGame(2);
		// Servers 2 runs only the game monitor and gives the server GAME's profile. Stopping 2
		// leaves nothing running, and the service stops itself.
		assertTrue(service.isRunning(2));
		assertTrue(service.server.hasProfile(GAME));
		assertFalse(service.isRunning(1));

		IgnitionService.sendServerCommand(app, 2);
		deliverCommand();
		assertFalse(service.isRunning(2));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void gameStartAndEndAreLoggedAndTheIdleMonitorStops() throws Exception {
		createService();
		startGame(2);
		// On game start, scene depth, display mode and overlay shown are each logged once, and no
		// renderer is created.
		assertTrue(await(() -> logged("scene_depth") == 1));
		assertEquals(1, logged("&ea=display_mode"));
		assertEquals(1, logged("&ea=show_overlay"));
		assertNull(service.renderer);

		driver.close();
		driver = null;
		// Closing the driver logs the session time, and the service then sends itself a command 1
		// for servers 2. The test delivers it by hand, and the monitor is no longer running
		// afterwards.
		assertTrue(await(() -> logged("session_time") == 1));
		Intent[] stop = new Intent[1];
		assertTrue(await(() -> (stop[0] = shadowOf(app).getNextStartedService()) != null));
		assertEquals(1, stop[0].getIntExtra("command", -1));
		assertEquals(2, stop[0].getIntExtra("servers", 0));
		service.onStartCommand(stop[0], 0, ++startId);
		assertFalse(service.isRunning(2));
	}

	@Test
	public void frameRateReachesTheFpsOverlayAndFrameTimeIsLoggedAtMostEveryTenSeconds() throws Exception {
		setPref("pref_show_fps", true);
		createService();
		startGame(2);
		awaitShown(FpsOverlay.class);

		driver.send(new JSONObject().put("q", "fpsView").put("fps", 59.5));
		assertTrue(await(() -> "FPS: 59.5".equals(shown(FpsOverlay.class).fpsText.getText().toString())));
		// Under ten seconds have passed since start, so the 59.5 rate is shown but no frame time
		// is logged.
		assertEquals(0, logged("frame_time"));

		// After eleven seconds, rates 40 and 30 arrive. One frame_time is logged with &utt=25,
		// which matches 1000 / 40 = 25 ms from the first rate after the interval. The 30 rate logs
		// nothing more.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		driver.send(new JSONObject().put("q", "fpsView").put("fps", 40));
		driver.send(new JSONObject().put("q", "fpsView").put("fps", 30));
		assertTrue(await(() -> "FPS: 30.0".equals(shown(FpsOverlay.class).fpsText.getText().toString())));
		assertEquals(1, logged("frame_time"));
		assertEquals(1, logged("&utt=25"));

		// With analytics off the counter still shows the rate, and no frame time is logged.
		setPref("pref_google_analytics", false);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		driver.send(new JSONObject().put("q", "fpsView").put("fps", 20));
		assertTrue(await(() -> "FPS: 20.0".equals(shown(FpsOverlay.class).fpsText.getText().toString())));
		assertEquals(1, logged("frame_time"));
	}

	@Test
	public void foregroundStatesShowBothOverlaysAndOtherStatesHideThem() throws Exception {
		setPref("pref_show_fps", true);
		setPref("pref_show_overlay", true);
		// The stored position has y 120, so the overlay is expected at that offset.
		GameSettings.setOverlayPosition(app, GAME, 0, 120);
		createService();
		startGame(2);

		// The game registered with the monitor is in the foreground: state 1 with no 3D panel.
		assertEquals(120, awaitShown(OverlayView.class).yOffset);
		awaitShown(FpsOverlay.class);
		assertEquals(1, logged("set &cd=" + GAME));

		// A blocked package in front hides both overlays, and another app hides the depth overlay.
		foreground("com.ddd.yabazam");
		assertTrue(await(() -> shown(OverlayView.class) == null && shown(FpsOverlay.class) == null));
		foreground(GAME);
		awaitShown(OverlayView.class);
		foreground("com.example.other");
		assertTrue(await(() -> shown(OverlayView.class) == null));
		// The game came back after the idle state cleared its screen name.
		assertEquals(2, logged("set &cd=" + GAME));
	}

	@Test
	public void depthOverlayStoresAndSendsDepthSharesCapturesAndMoves() throws Exception {
		setPref("pref_show_overlay", true);
		// A stored depth of 1.0 shows as progress 50, so progress appears to be depth times 50.
		// Moving to 75 sends and stores 75 / 50 = 1.5.
		TrackerSettings.setSceneDepth(app, GAME, 1.0f);
		createService();
		startGame(2);
		OverlayView overlay = awaitShown(OverlayView.class);

		SeekBar seekBar = overlay.findViewById(R.id.seek_bar_3d);
		assertEquals(50, seekBar.getProgress());
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		seekBar.setProgress(75);
		JSONObject quickSet = driver.read();
		assertEquals("sceneDepth", quickSet.getString("var"));
		assertEquals(1.5, quickSet.getDouble("value"), 0.001);
		assertEquals(1.5f, TrackerSettings.getSceneDepth(app, GAME), 0.001);

		// Reset sends 0.0 to the game.
		overlay.findViewById(R.id.reset_btn).performClick();
		assertEquals(0.0, driver.read().getDouble("value"), 0);

		// Share sends a capture request. The driver writes shot.png as a resource and then replies
		// with the request number and that name. The service then starts an ACTION_SEND activity
		// whose stream is the file in dataDir.
		overlay.findViewById(R.id.share_btn).performClick();
		JSONObject capture = driver.read();
		assertEquals("capture", capture.getString("q"));
		driver.send(new JSONObject().put("q", "resource").put("path", "shot.png"), new byte[] {1, 2, 3});
		driver.send(new JSONObject().put("request", capture.getInt("request")).put("resource", "shot.png"));
		Intent[] shared = new Intent[1];
		assertTrue(await(() -> (shared[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_SEND, shared[0].getAction());
		assertEquals(Uri.fromFile(new java.io.File(service.dataDir, "shot.png")), shared[0].getParcelableExtra(Intent.EXTRA_STREAM));

		View end = overlay.findViewById(R.id.overlay_end);
		// Dragging from y 100 to 300 moves the overlay by 200 and stores 200 as the game's overlay
		// y.
		touch(end, MotionEvent.ACTION_DOWN, 100);
		touch(end, MotionEvent.ACTION_MOVE, 300);
		touch(end, MotionEvent.ACTION_UP, 300);
		assertEquals(200, overlay.yOffset);
		assertEquals(200, GameSettings.getOverlayY(app, GAME));
		assertFalse(overlay.hidden);

		// A down and up at the same y is a tap that toggles hidden. Hiding stores the negative of
		// the container's measured width as x, and a second tap shows the overlay again.
		touch(end, MotionEvent.ACTION_DOWN, 200);
		touch(end, MotionEvent.ACTION_UP, 200);
		assertTrue(overlay.hidden);
		assertEquals(-overlay.container.getMeasuredWidth(), GameSettings.getOverlayX(app, GAME));
		touch(end, MotionEvent.ACTION_DOWN, 200);
		touch(end, MotionEvent.ACTION_UP, 200);
		assertFalse(overlay.hidden);

		// A touch outside the overlay hides it.
		touch(overlay, MotionEvent.ACTION_OUTSIDE, 0);
		assertTrue(overlay.hidden);
	}

	private static void touch(View view, int action, float y) {
		// Builds the event with down time 0, event time now, x 10, the given y and meta state 0.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void overlayScalesDepthRestoresHiddenStateAndShowsOnlySharingWhenSharing() throws Exception {
		createService();
		startGame(2);
		TrackerSettings.setSceneDepth(app, GAME, 2.0f);
		GameSettings.setOverlayPosition(app, GAME, -40, 10);
		// The overlay is built directly after the depth and position are stored. Depth 2.0 gives
		// progress 2.0 * 50 = 100, and the stored x of -40 makes it start hidden.
		OverlayView overlay = new OverlayView(service.overlayController, service);
		overlay.refreshControls();
		assertEquals(100, ((SeekBar) overlay.findViewById(R.id.seek_bar_3d)).getProgress());
		assertTrue(overlay.hidden);
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.text_3d).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.share_btn).getVisibility());

		// With visual sharing on, a new overlay shows the share button and hides the depth slider
		// and its label. After refreshControls the slider reads 0.
		setPref("pref_visual_sharing", true);
		overlay = new OverlayView(service.overlayController, service);
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.share_btn).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.seek_bar_3d).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.text_3d).getVisibility());
		overlay.refreshControls();
		assertEquals(0, ((SeekBar) overlay.findViewById(R.id.seek_bar_3d)).getProgress());
	}

	@Test
	public void secondScreenIsReportedOnce() throws Exception {
		createService();
		startGame(2);
		// Two secondScreen messages produce one log line. The sleep gives a second line time to
		// appear before the count is checked.
		driver.send(new JSONObject().put("q", "secondScreen").put("active", true));
		driver.send(new JSONObject().put("q", "secondScreen").put("active", true));
		assertTrue(await(() -> logged("ext_display_mode") == 1));
		Thread.sleep(200);
		assertEquals(1, logged("ext_display_mode"));
	}

	@Test
	public void captureServerAnswersWithTheGamesScreen() throws Exception {
		createService();
		// Servers 3 also runs the capture server. The HTTP request runs on another thread because
		// the response waits until the game answers the capture request.
		startGame(3);
		assertTrue(service.isRunning(1));
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<byte[]> image = pool.submit(() -> {
			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + WebServer.PORT + "/").openConnection();
			assertEquals(200, http.getResponseCode());
			assertEquals("image/png", http.getContentType());
			try (InputStream in = http.getInputStream()) {
				return in.readAllBytes();
			}
		});
		JSONObject capture = driver.read();
		// A short byte array is enough to compare the response body with what the game wrote as
		// capture.png.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		driver.send(new JSONObject().put("q", "resource").put("path", "capture.png"), png);
		driver.send(new JSONObject().put("request", capture.getInt("request")).put("resource", "capture.png"));
		assertArrayEquals(png, image.get(5, TimeUnit.SECONDS));
		pool.shutdown();
	}

	@Test
	public void captureServerWithoutAGameAnswersAnErrorAndStops() throws Exception {
		createService();
		// The capture server runs with no game, so a request gets 503.
		IgnitionService.startProfile(app, 3, null, null);
		deliverCommand();
		assertTrue(service.isRunning(1));
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + WebServer.PORT + "/").openConnection();
		assertEquals(503, http.getResponseCode());
		// A client that leaves before its request has its connection closed.
		try (Socket client = new Socket("localhost", WebServer.PORT)) {
			client.setSoTimeout(5000);
			client.shutdownOutput();
			// The server sends nothing and closes, so the first read returns -1 within the five
			// second timeout.
			assertEquals(-1, client.getInputStream().read());
		}

		// Stopping the capture server leaves the game monitor running.
		IgnitionService.sendServerCommand(app, 1);
		deliverCommand();
		assertFalse(service.isRunning(1));
		assertTrue(service.isRunning(2));
	}
}
