package com.melrovo.stereo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A panel loses its mode while the screen is off: on SCREEN_ON the applied mode is forgotten,
 * so the monitor loop writes it again on its next pass.
 */
class ScreenOnReceiver extends BroadcastReceiver {
	final StereoMonitor monitor;

	ScreenOnReceiver(final StereoMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		StereoController.resetMode();
	}
}
