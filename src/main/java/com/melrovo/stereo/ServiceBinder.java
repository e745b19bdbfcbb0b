/*
 * Binder that TrackerService.onBind returns, giving bound callers in the package the service
 * instance.
 */
package com.melrovo.stereo;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final TrackerService service;

    public ServiceBinder(final TrackerService service) {
        this.service = service;
    }
}
