/*
 * Checks TrackerService in two cases. A start command gives the server a profile for each listed
 * package, but the server stays stopped and a toast says the evaluation has expired. When the
 * server, started directly, goes idle after its only driver closes, the service stops itself.
 */
package com.melrovo.stereo;

import static com.melrovo.stereo.TestDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
	static final String GAME = "com.example.turboracer";

	@Test
	public void startCommandSetsProfilesButTheEvaluationIsOver() {
		TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
		// The extras are parallel arrays of package names and profile names.
		Intent command = new Intent(RuntimeEnvironment.getApplication(), TrackerService.class)
				.putExtra("package", new String[] {GAME, "com.example.deepdive"})
				.putExtra("profile", new String[] {"turbo_racer", "deep_dive"});
		service.onStartCommand(command, 0, 1);

		assertTrue(service.server.hasProfile(GAME));
		assertTrue(service.server.hasProfile("com.example.deepdive"));
		assertFalse(service.server.isRunning());
		assertEquals("This evaluation version has expired.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void idleServerStopsTheService() throws Exception {
		TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
		// Past the evaluation check, as a test may begin.
		service.server.setProfile(GAME, "turbo_racer");
		// autoManage is true, so closing the only driver idles the server, and the server stopping
		// ends the service.
		service.server.start(true);
		TestDriver driver = new TestDriver(3, GAME);
		assertTrue(await(() -> service.hasClient(GAME)));
		driver.close();

		assertTrue(await(() -> !service.server.isRunning()));
		// Robolectric records services stopped through the application, so the test checks that
		// the stopped one is TrackerService.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(TrackerService.class.getName(), stopped.getComponent().getClassName());
	}
}
