/*
 * Polls the foreground state about once a second on its own thread and turns it into a stereo mode
 * until the monitor's flag clears. After the loop ends it forces mode 0 and reports the stop.
 */
package com.melrovo.stereo;

import android.content.res.Configuration;

class MonitorLoop implements Runnable {
	
	final StereoMonitor monitor;
	
	MonitorLoop(StereoMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		while(monitor.monitoring) {
			int state = monitor.findForegroundState();
			if(state == 2) { //foreground app wants 3D
				// Landscape uses mode 1. Other orientations use mode 2.
				if(monitor.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					StereoController.applyStereoMode(monitor.context, 1);
				else
					StereoController.applyStereoMode(monitor.context, 2);
			} else if(state == -1) { //blocked app in foreground
				// Clearing the recorded mode makes the next request rewrite even an unchanged mode
				// once this app leaves the foreground.
				StereoController.resetMode();
			} else {
				StereoController.applyStereoMode(monitor.context, 0);
			}
			monitor.onStateChanged(state);
			try {
				// setAppForeground interrupts this sleep so a newly foregrounded app is handled at
				// once; the exception is swallowed and the loop goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		StereoController.applyStereoMode(monitor.context, 0);
		monitor.onStopped();
	}
	
}
