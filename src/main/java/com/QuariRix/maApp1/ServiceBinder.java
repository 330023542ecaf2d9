package com.QuariRix.maApp1;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands to its clients; they take the service itself from it.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
