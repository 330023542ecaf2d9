package com.QuariRix.maApp1;

/**
 * Reports the changes of a map that AudioCacheLoader sent back, as STATUS_CHANGE broadcasts.
 */
class CacheLoadListener implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String uri, CacheState state) {
		receiver.service.broadcastStatusChange(uri, state);
	}
}
