package com.zenredex.ignition;

import android.os.Binder;

/**
 * Binder that gives clients access to the {@link IgnitionService}.
 */
public class ServiceBinder extends Binder {
	/**
	 * Parent service.
	 */
	final IgnitionService service;

	/**
	 * Default constructor.
	 *
	 * @param service Service used for this binder.
	 */
	public ServiceBinder(IgnitionService service) {
		// The binder keeps a strong reference to the service so bound clients can call it
		// directly.
		this.service = service;
	}

	/**
	 * @return The service.
	 */
	IgnitionService getService() {
		return service;
	}
}
