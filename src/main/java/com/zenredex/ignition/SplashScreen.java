/*
 * Splash activity that posts SplashLaunchRunnable after a 500 ms delay, at most once, and keeps
 * the started flag in its saved state across recreation.
 */
package com.zenredex.ignition;

import android.os.Bundle;
import android.os.Handler;

import com.ddd.zenredex3dgames.R;

public class SplashScreen extends android.support.v4.app.p {
	private boolean started = false;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			started = savedInstanceState.getBoolean("state_started");
		}

		setContentView(R.layout.activity_splash);
		// After recreation, the restored flag prevents a second delayed launch from being
		// scheduled.
		if (!started ) {
			new Handler().postDelayed(new SplashLaunchRunnable(this), 500);
		}
		started = true;
	}

	/**
	 * Back is ignored while the splash screen shows.
	 */
	@Override
	public void onBackPressed () {}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("state_started", started);
	}
}
