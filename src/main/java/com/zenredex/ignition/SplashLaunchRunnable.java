package com.zenredex.ignition;

import android.content.Intent;

/**
 * Starts the player and closes the splash screen.
 */
class SplashLaunchRunnable implements Runnable {
	final SplashScreen splash;

	SplashLaunchRunnable(SplashScreen splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		splash.startActivity(new Intent(splash, IgnitionPlayer.class));
		splash.finish();
	}
}
