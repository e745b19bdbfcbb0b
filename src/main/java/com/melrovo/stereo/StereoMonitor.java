/*
 * Tracks which apps have declared a stereo wish and runs a MonitorLoop thread that maps the
 * current foreground process to a state. Apps report themselves through setAppForeground. The loop
 * calls findForegroundState, which asks the activity manager for foreground processes and
 * classifies each one with stateOf. Subclasses may override onStateChanged and onStopped, which
 * are called on the loop thread.
 */
package com.melrovo.stereo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StereoMonitor {
	
	protected Context context;
	private Thread monitorThread = null;
	/**
	 * The loop thread uses this as its run condition; clearing it in stopMonitor ends the loop
	 * after the current pass.
	 */
	boolean monitoring = false;
	
	private static final String[] blockedApps = {
		"com.ddd.yabazam",
		"com.ddd.zenredex3dgallery",
	};

	/**
	 * Maps process name to a Boolean, true for wanting 3D and false for not. It is a concurrent
	 * map because the loop thread reads it while callers write.
	 */
	private Map appStates = new ConcurrentHashMap();
	
	private ScreenOnReceiver screenReceiver = null;
	
	public StereoMonitor(Context context) {
		this.context = context;
	}
	
	public void forgetApp(String app) {
		appStates.remove(app);
	}

	public void setAppForeground(String app, boolean foreground) {
		appStates.put(app, foreground);
		// Wakes the loop from its one-second sleep so a newly foregrounded app applies at once.
		if(foreground && monitoring && monitorThread != null)
			monitorThread.interrupt();
	}
	
	/**
	 * Returns 2 for an app stored as true and 1 for false. An unregistered app gets -1 if it is on
	 * the blocked list and 0 otherwise; a registered blocked app uses its stored value.
	 */
	public int stateOf(String app) {
		Boolean state = (Boolean)appStates.get(app);
		if(state == null) {
			for(String blocked : blockedApps)
				if(blocked.equals(app))
					return -1;
			return 0;
		}
		return state ? 2 : 1;
	}
	
	public void startMonitor() {
		if(!monitoring) {
			monitoring = true;
			
			IntentFilter filter = new IntentFilter();
		    filter.addAction(Intent.ACTION_SCREEN_ON);
		    screenReceiver = new ScreenOnReceiver(this);
		    context.registerReceiver(screenReceiver, filter);
		    
			monitorThread = new Thread(new MonitorLoop(this));
			monitorThread.start();
		}
	}
	
	public void stopMonitor() {
	    if(screenReceiver != null) {
	    	context.unregisterReceiver(screenReceiver);
	    	screenReceiver = null;
	    }
	    
		monitoring = false;
		monitorThread = null;
	}

	final int findForegroundState() {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				int state = stateOf(process.processName);
				// The first foreground process with a nonzero state decides; if there is none, 0
				// makes the loop select mode 0.
				if(state != 0)
					return state; //found interesting foreground process
			}
		}
		return 0;
	}

	public int importanceOf(String processName) {
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    for(ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
	        if(process.processName.equals(processName))
	        	return process.importance;
	    return 0; //process not found
	}

	public void onStateChanged(int state) {
		//event, do nothing
	}
	
	public void onStopped() {
		//event, do nothing
	}
	
}
