/*
 * Tests StereoMonitor, whose loop reads the foreground process, turns it into a state and applies
 * that state as the stereo mode. Per stateOf, the state is 2 or 1 for an app registered with true
 * or false, -1 for the blocked packages used here, and 0 for any other app. RecordingMonitor turns
 * each pass into a queue entry and the stop into a latch, so the test waits on passes rather than
 * on fixed sleeps. StereoControllerTest shares detectAs and awaitNoMonitorLoops. The first resets
 * StereoController's static detection by reflection. The second keeps a loop left by an earlier
 * test from changing the shared static mode.
 */
package com.melrovo.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StereoMonitorTest {
	static final String GAME = "com.example.turboracer";

	/** Records each pass of the loop. */
	static class RecordingMonitor extends StereoMonitor {
		/**
		 * The test polls this queue with a five second timeout, so each poll waits for the next
		 * pass or gives up.
		 */
		final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
		final CountDownLatch stopped = new CountDownLatch(1);

		RecordingMonitor(Context context) {
			super(context);
		}

		@Override
		public void onStateChanged(int state) {
			states.add(state);
		}

		@Override
		public void onStopped() {
			stopped.countDown();
		}
	}

	Application app;

	/** Detects the device anew as the given model. */
	static void detectAs(String model) {
		ShadowBuild.setModel(model);
		// Clearing initialized and installing an empty profile makes the next StereoController
		// lookup detect the device again, this time against the model just set.
		ReflectionHelpers.setStaticField(StereoController.class, "initialized", false);
		ReflectionHelpers.setStaticField(StereoController.class, "deviceProfile", new DeviceProfile(DeviceProfile.PROP_MODEL, "", 0));
		StereoController.resetMode();
	}

	/** Waits for the loops of monitors stopped elsewhere to end their last pass. */
	static void awaitNoMonitorLoops() throws InterruptedException {
		// A thread with any stack frame from MonitorLoop is a loop still running. The wait
		// succeeds once no thread has such a frame and fails the test after five seconds.
		assertTrue(TestDriver.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				trace -> Arrays.stream(trace).anyMatch(frame -> frame.getClassName().equals(MonitorLoop.class.getName())))));
	}

	static int appliedMode() {
		// The mode StereoController last applied, read by reflection from its private static
		// field.
		return ReflectionHelpers.getStaticField(StereoController.class, "appliedMode");
	}

	@Before
	public void setUp() throws Exception {
		awaitNoMonitorLoops();
		app = RuntimeEnvironment.getApplication();
		detectAs("Lenovo");
	}

	@After
	public void tearDown() {
		detectAs("robolectric");
	}

	private void foreground(String processName) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(processName, 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		List<ActivityManager.RunningAppProcessInfo> processes = Collections.singletonList(process);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	private int stereoBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.STEREO_STATE".equals(intent.getAction())) count++;
		}
		return count;
	}

	@Test
	public void monitorSwitchesTheModeOfTheForegroundApp() throws Exception {
		RecordingMonitor monitor = new RecordingMonitor(app);
		foreground(GAME);
		monitor.setAppForeground(GAME, true);
		monitor.startMonitor();
		// The first pass sees GAME in front and reports state 2. It applies mode 2 and sends one
		// broadcast.
		assertEquals(2, (int) monitor.states.poll(5, TimeUnit.SECONDS));
		assertEquals(2, appliedMode());
		assertEquals(1, stereoBroadcasts());

		// The same mode is not written again until the screen comes back on.
		monitor.states.poll(5, TimeUnit.SECONDS);
		assertEquals(1, stereoBroadcasts());
		// The screen-on receiver runs on the main looper, so the looper is idled before checking.
		// The applied mode then reads -1, and the next pass writes mode 2 again, which is the
		// second broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, appliedMode());
		monitor.states.poll(5, TimeUnit.SECONDS);
		assertEquals(2, appliedMode());
		assertEquals(2, stereoBroadcasts());

		// Two passes are drained after the switch to landscape so that at least one of them runs
		// after the change. The mode applied is then 1.
		RuntimeEnvironment.setQualifiers("+land");
		monitor.states.poll(5, TimeUnit.SECONDS);
		monitor.states.poll(5, TimeUnit.SECONDS);
		assertEquals(1, appliedMode());

		foreground("com.ddd.yabazam");
		// Clearing drops passes queued before the switch, so the poll that follows waits for a
		// pass that sees the new process.
		monitor.states.clear();
		assertEquals(-1, (int) monitor.states.poll(5, TimeUnit.SECONDS));
		assertEquals(-1, appliedMode());

		foreground("com.example.other");
		monitor.states.clear();
		assertEquals(0, (int) monitor.states.poll(5, TimeUnit.SECONDS));
		assertEquals(0, appliedMode());

		foreground(GAME);
		monitor.states.clear();
		// One more pass runs with GAME back in front, then the monitor is stopped. The latch
		// confirms onStopped ran, and the applied mode is then expected to be 0.
		monitor.states.poll(5, TimeUnit.SECONDS);
		monitor.stopMonitor();
		assertTrue(monitor.stopped.await(5, TimeUnit.SECONDS));
		assertEquals(0, appliedMode());
	}

	@Test
	public void stateOfTellsRegisteredBlockedAndOtherApps() {
		StereoMonitor monitor = new StereoMonitor(app);
		monitor.setAppForeground(GAME, true);
		monitor.setAppForeground("com.example.deepdive", false);
		// stateOf works without the loop. GAME was registered with true and gives 2, deepdive with
		// false gives 1, the blocked package gives -1 and an unknown app gives 0. After forgetApp,
		// GAME falls back to 0.
		assertEquals(2, monitor.stateOf(GAME));
		assertEquals(1, monitor.stateOf("com.example.deepdive"));
		assertEquals(-1, monitor.stateOf("com.ddd.zenredex3dgallery"));
		assertEquals(0, monitor.stateOf("com.example.other"));
		monitor.forgetApp(GAME);
		assertEquals(0, monitor.stateOf(GAME));
	}
}
