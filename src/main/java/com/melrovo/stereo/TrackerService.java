/*
 * Android service that owns the tracker server. onCreate builds a ServiceTrackerServer with a
 * StereoMonitor and no resource directory. Each start command may add package-to-profile mappings,
 * then starts the server without auto-management when it is not running and not expired. onDestroy
 * shuts the server down; bound callers reach the service through ServiceBinder.
 */
package com.melrovo.stereo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class TrackerService extends Service {
	protected StereoMonitor callback;
	public TrackerServer server;

	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Read once in onCreate; while it is true, start commands never start the server.
	 */
	private boolean expired = true;

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		expired = TrackerSettings.isExpired();
		callback = new StereoMonitor(this);
		// A null directory means resource messages and screen captures are not written to disk.
		server = new ServiceTrackerServer(this, this, callback, null);
	}

	@Override
	public void onDestroy() {
		if (server.isRunning()) {
			server.shutdown();
		}
	}

	public int getClientCount() {
		return server.getClientCount();
	}

	public boolean hasClient(final String packageName) {
		return server.hasClient(packageName);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String[] packages;
		final String[] profiles;

		if (intent != null) {
			packages = intent.getExtras().getStringArray("package");
			profiles = intent.getExtras().getStringArray("profile");
		}
		else {
			packages = null;
			profiles = null;
		}

		if (packages != null && profiles != null) {
			// Pairs the arrays by index and stops at the shorter one; for example, 3 packages and
			// 2 profiles register only the first two.
			for (int i = 0; i < packages.length && i < profiles.length; ++i)
				server.setProfile(packages[i], profiles[i]);
		}

		if (!server.isRunning()) {
			if (!expired) {
				// False turns autoManage off, so leaving clients keep their profiles and the
				// server does not go idle by itself.
				server.start(false);
			}
			else {
				Log.e("TrackerService", "Could not start tracker server because the expiry date check failed.");
				Toast.makeText(this, "This evaluation version has expired.", Toast.LENGTH_SHORT).show();
			}
		}
		// The system does not restart the service after killing it.
		return Service.START_NOT_STICKY;
	}
}
