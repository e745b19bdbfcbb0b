/*
 * Exercises AUO3D under Robolectric. Enabling 3D starts an AUO3DThread, setWindows accepts or
 * refuses windows, tracking without a preview posts eye-position messages to the caller's handler,
 * and disabling 3D ends the thread. RecordingHandler overrides sendMessageAtTime, where Handler's
 * send methods end, and keeps a copy of each message without dispatching it, so the test can poll
 * for them. The preview test passes a proxy SurfaceHolder: lockCanvas returns a canvas backed by a
 * 640 by 480 bitmap, and every other call is counted.
 */
package com.taldevik.lib;

import static com.melrovo.stereo.TestDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AUO3DTest {
	/** Keeps each message the library sends. */
	static class RecordingHandler extends Handler {
		final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

		RecordingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// A copy is kept, so the recorded entry does not depend on the original message object
			// being reused.
			messages.add(Message.obtain(msg));
			return true;
		}
	}

	@Test
	public void switches3DWindowsAndEyeTrackingOnItsThread() throws Exception {
		RecordingHandler handler = new RecordingHandler();
		AUO3D auo3d = new AUO3D(handler, "AUO3DTest");
		assertEquals(1, auo3d.i2cId);

		assertEquals(1, auo3d.set3DEnabled(true));
		AUO3DThread thread = auo3d.thread;
		assertTrue(thread.isAlive());
		assertTrue(thread.is3D);
		// set3DPending is read until it clears, rather than assumed to be false right after the
		// call.
		assertTrue(await(() -> !thread.set3DPending));

		assertEquals(1, auo3d.setWindows(0, 0, 1920, 1080, true));
		// A window of zero width, and one starting at x 1920, are refused with 0.
		assertEquals(0, auo3d.setWindows(0, 0, 0, 1080, false));
		assertEquals(0, auo3d.setWindows(1920, 0, 1920, 1080, false));

		assertEquals(1, auo3d.start(false, null, 0, 0, 0));
		// The first eye message has what 0, Z 500, and both X and Y keys.
		Message eye = handler.messages.poll(5, TimeUnit.SECONDS);
		assertEquals(0, eye.what);
		assertEquals(500, eye.getData().getInt("Z"));
		assertTrue(eye.getData().containsKey("X"));
		assertTrue(eye.getData().containsKey("Y"));
		assertTrue(await(() -> thread.cameraReady));

		// stop ends tracking, so cameraReady clears, but it keeps the thread. Only
		// set3DEnabled(false) ends the thread and clears the field.
		auo3d.stop();
		assertNotNull(auo3d.thread);
		assertTrue(await(() -> !thread.cameraReady));
		assertEquals(1, auo3d.set3DEnabled(false));
		assertNull(auo3d.thread);
		assertFalse(thread.isAlive());
		assertFalse(thread.is3D);
		assertEquals("", auo3d.lastError);
	}

	@Test
	public void previewDrawsEveryFrame() throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		AtomicInteger posted = new AtomicInteger();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : posted.incrementAndGet());
		AUO3D auo3d = new AUO3D(new RecordingHandler(), "AUO3DTest");
		auo3d.start(true, holder, 640, 480, 0);
		assertTrue(await(() -> posted.get() >= 3));
		auo3d.stop();
		// With 3D never enabled, stop also clears the thread.
		assertNull(auo3d.thread);
	}
}
