/*
 * Bridges the player activity's bound service. On connect it stores the service and sets the bound
 * flag; on disconnect it clears the flag.
 */
package com.zenredex.ignition;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection implements ServiceConnection {
	final IgnitionPlayer player;

    PlayerServiceConnection(IgnitionPlayer activity) {
        player = activity;
    }

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// This cast works only when the service returns a ServiceBinder, which means a service in
		// the same process.
		ServiceBinder binder = (ServiceBinder)service;
		player.service = binder.getService();
		player.serviceBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The stored service reference is left in place; only the flag shows that it is gone.
		player.serviceBound = false;
	}
		
}
