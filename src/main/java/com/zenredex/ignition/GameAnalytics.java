/*
 * Receives frame rate, display, profile and session callbacks from its tracker server base class
 * and forwards the frame rate to the service's FPS controller. It builds start_game, performance
 * and sessions events with aw.a and passes them to p.a(context). It shares the service's renderer
 * field: onProfileSelected creates a renderer and stores it there, and onSessionEnded later stops
 * whatever renderer that field holds.
 */
package com.zenredex.ignition;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;

import com.google.a.a.a.aw;
import com.google.a.a.a.bh;
import com.google.a.a.a.p;
import com.melrovo.stereo.StereoMonitor;
import com.melrovo.stereo.TrackerServer;
import com.melrovo.stereo.TrackerSettings;

import java.io.File;

/**
 * {@link TrackerServer} implementation that shows the frame rate and reports games to analytics.
 */
class GameAnalytics extends TrackerServer {
	/** FPS send timer. */
	private long lastFpsTime = SystemClock.elapsedRealtime ();

	/** Parent service. */
	final IgnitionService service;

	/**
	 * Default constructor.
	 * 
	 * @param service Service.
	 * @param context Application context.
	 * @param state State listener.
	 * @param dataDir Data directory.
	 */
	GameAnalytics (IgnitionService service, Context context, StereoMonitor state, File dataDir) {
		super(context, state, dataDir);
		this.service = service;
	}

	@Override
	public void onFpsChanged (double fps) {
		// Text is sent only while the counter is enabled, and sendText passes it to the
		// controller's main-thread handler, which updates the view.
		if (service.fpsController.isEnabled()) {
			service.fpsController.sendText(String.format("%.1f", fps));
		}

		// report the frame time at most every 10 seconds
		if (SystemClock.elapsedRealtime () > lastFpsTime + 10000) {
			// The timer resets before the checks below, so a report that is skipped still waits
			// another 10 seconds.
			lastFpsTime = SystemClock.elapsedRealtime ();
			String session = getReadyClientName();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The fps value must be positive so that 1000 / fps is a finite frame time, and a
			// ready game name is required. For example, 60 fps gives (long) 16.67 = 16 ms.
			// Reporting is on by default when the preference is unset.
			if (fps > 0 && session != null && prefs.getBoolean("pref_google_analytics", true)) {
				p.a(context).a(
					aw.a ("performance", (long) (1000 / fps), "frame_time", session).a ()
				);
			}
		}
	}

	@Override
	public boolean sendsFps () {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean googleAnalyticsEnabled = prefs.getBoolean("pref_google_analytics", true);
		
		// Frame rates are requested when either the on-screen counter or the analytics preference
		// needs them.
		return service.fpsController.isEnabled() || googleAnalyticsEnabled;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onSecondScreen () {
		p.a(context).a(
			aw.a("start_game", "ext_display_mode", getSecondaryModeName(), null).a()
		);

		// The TargetApi annotation only affects lint, so this runtime check keeps older devices
		// from calling DisplayManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayManager dm = (DisplayManager) this.service.getSystemService(Context.DISPLAY_SERVICE);
			Display[] presentationDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
			if (presentationDisplays != null && presentationDisplays.length > 0) {
				// Only the first presentation display is reported, and only when it has a
				// non-empty name.
				String name = presentationDisplays[0].getName();
				if (name != null && !name.isEmpty()) {
					p.a(context).a(
						aw.a("start_game", "ext_display_name", name, null).a()
					);
				}
			}
		}
	}

	@Override
	public void onIdle () {
		// sendServerCommand always sends command 1 (stop), so bit 2 here makes onStartCommand shut
		// down the game server when the monitor goes idle.
		IgnitionService.sendServerCommand(context, 2);
	}

	@Override
	public void onProfileSelected (String game) {
		// The renderer may be null; shutdownRenderer in onSessionEnded accepts that.
		service.renderer = IgnitionService.initRenderer(context);
		p.a(context).a(		
		aw.a("start_game", "display_mode", getDisplayModeName(), null).a()
		);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean overlayEnabled = prefs.getBoolean("pref_show_overlay", false);
		
		p.a(context).a(
			aw.a("start_game", "show_overlay", null, overlayEnabled ? 1L: 0L).a()
		);
		
		// The stored depth uses 1 as its default and is scaled by the same rule as the overlay
		// seek bar. For example, depth 1.0 gives 1.0 * 100 / 2 = 50.
		float depth = TrackerSettings.getSceneDepth(context, game);
		p.a(context).a(
			aw.a("start_game", "scene_depth", game, (long) (depth * 100.0F / 2.0F)).a()
			);
	}

	@Override
	public void onSessionEnded (String game, long time) {
		// Stops the renderer that onProfileSelected stored on the service.
		IgnitionService.shutdownRenderer(service.renderer);
		bh t = p.a(context);
		if (t != null) {
			t.a(aw.a("sessions", time, "session_time", game).a());
		}
	}
}
