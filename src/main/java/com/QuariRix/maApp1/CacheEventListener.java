package com.QuariRix.maApp1;

/**
 * Reports the changes of the service's map as STATUS_CHANGE broadcasts.
 */
class CacheEventListener implements CacheListener {
	private final AudioCacheService service;

	CacheEventListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String uri, CacheState state) {
		service.broadcastStatusChange(uri, state);
	}
}
