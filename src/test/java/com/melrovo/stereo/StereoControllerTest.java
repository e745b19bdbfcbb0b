/*
 * Checks StereoController's device detection from the model string, which stereo modes count as
 * supported for the detected profile, and that applying a mode sends a broadcast only when it
 * differs from the mode last applied. Each test detects the device again through
 * StereoMonitorTest.detectAs. setUp first waits for any monitor loop left by another test to end,
 * because such a loop could apply modes while these assertions run.
 */
package com.melrovo.stereo;

import static com.melrovo.stereo.StereoMonitorTest.detectAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StereoControllerTest {
	@Before
	public void setUp() throws Exception {
		StereoMonitorTest.awaitNoMonitorLoops();
	}

	@After
	public void tearDown() {
		detectAs("robolectric");
	}

	@Test
	public void lenovoIsDetectedByModelAndSwitchedByBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		detectAs("Lenovo K3");
		DeviceProfile profile = StereoController.getDeviceProfile();
		assertEquals("Lenovo", profile.name);
		assertEquals(6, profile.flags);
		// 0x10006 is 65542, whose low 16 bits are 6, so a mode value with 6 in its low bits is
		// expected to count as supported while 1 is not.
		assertTrue(StereoController.isModeSupported(6));
		assertTrue(StereoController.isModeSupported(0x10006));
		assertFalse(StereoController.isModeSupported(1));

		// Mode 1 applied twice and then 0 gives two broadcasts, not three, because repeating the
		// applied mode sends nothing.
		StereoController.applyStereoMode(app, 1);
		StereoController.applyStereoMode(app, 1);
		StereoController.applyStereoMode(app, 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals(1, sent.get(0).getIntExtra("STEREO_STATE", -1));
		assertEquals(0, sent.get(1).getIntExtra("STEREO_STATE", -1));
	}

	@Test
	public void modelsMatchByPrefixAndOnlyPathsAndLenovoSupportModes() {
		// A model string that starts with a profile's name is matched to that profile.
		detectAs("S2 Plus");
		assertEquals("S2", StereoController.getDeviceProfile().name);
		assertFalse(StereoController.isModeSupported(1));

		detectAs("Pixel");
		assertEquals(0, StereoController.getDeviceProfile().flags);
		// With a profile whose flags are 0, enabling is ignored.
		StereoController.setEnabled(true);
		assertFalse(StereoController.isEnabled());
	}

	@Test
	public void unreadableSystemPropertyIsEmpty() {
		assertEquals("", SystemProperties.getSystemProperty("ro.product.key"));
	}
}
