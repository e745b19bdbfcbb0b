/*
 * TrackerServer variant owned by TrackerService. When the last client leaves with auto-management
 * on, onIdle shuts the server down and then asks the service to stop.
 */
package com.melrovo.stereo;

import android.content.Context;
import android.content.Intent;

import java.io.File;

class ServiceTrackerServer extends TrackerServer {
    final TrackerService service;

    ServiceTrackerServer(final TrackerService service, final Context context, final StereoMonitor callback, final File directory) {
        super(context, callback, directory);
        this.service = service;
    }
    
    @Override
    public void onIdle() {
        // super.onIdle runs shutdown first, so the server is stopped before the service is asked
        // to stop.
        super.onIdle();

        final Intent intent = new Intent(this.context, TrackerService.class);
        this.context.stopService(intent);
    }
}
