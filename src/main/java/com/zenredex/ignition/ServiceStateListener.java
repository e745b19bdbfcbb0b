package com.zenredex.ignition;

import android.content.Context;

import com.google.a.a.a.aw;
import com.google.a.a.a.bh;
import com.google.a.a.a.p;
import com.melrovo.stereo.StereoMonitor;

/**
 * {@link StereoMonitor} implementation used to notify the {@link IgnitionService} of when to draw overlays, or update their contents.
 */
class ServiceStateListener extends StereoMonitor {
	/** Parent {@link IgnitionService} object. */
	final IgnitionService service;

	/** Last game reported. */
	private String lastSession = "";

	/**
	 * Default constructor.
	 * 
	 * @param service Parent {@link IgnitionService} object.
	 * @param context Application context.
	 */
	ServiceStateListener (IgnitionService service, Context context) {
		super(context);
		this.service = service;
	}

	@Override
	public void onStopped () {
		// Both overlays hide, and the analytics screen name is cleared when no game is active.
		service.overlayController.postVisibility(false);
		service.fpsController.requestVisibility(false);

		bh t = p.a(context);
		t.a("&cd", null);
		t.a(aw.b().a());
		lastSession = "";
	}

	@Override
	public void onStateChanged (int state) {
		switch (state) {
			// States 1 and 2 both count as a game running; every other state is handled as idle.
			case 2:
			case 1: {
				// make sure the overlay and FPS views are visible
				service.overlayController.postVisibility(true);
				service.fpsController.requestVisibility(true);

				// game changed, update the screen name and overlay
				String session = service.server.getReadyClientName();
				// The overlay refresh and screen view are sent only when the game changes, not on
				// every state update.
				if (session != null && !session.equals(lastSession)) {
					lastSession = session;
					service.overlayController.postRefresh();

					bh t = p.a(context);
					t.a("&cd", lastSession);
					t.a(aw.b().a());
				}
				break;
			}
			default:
				onStopped();
				break;
		}
	}
}
