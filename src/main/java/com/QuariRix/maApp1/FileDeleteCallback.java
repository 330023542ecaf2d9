package com.QuariRix.maApp1;

/**
 * Finishes AudioCacheService.deleteCachedFile once the file is deleted: the entry stays, not
 * playable and READY (as for a file that was already missing), and DELETED goes out; a file that
 * could not be deleted is reported with the ERROR broadcast.
 */
class FileDeleteCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onFileDeleted(boolean deleted) {
		if (!deleted) {
			service.broadcastFileError(uri);
			return;
		}
		if (service.cache != null) {
			service.cache.setPlayable(uri, false);
			service.cache.setState(uri, CacheState.READY);
		}
		service.broadcastDeleted(uri, path);
	}
}
