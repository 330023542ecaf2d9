/*
 * Gives access, keyed by track uri, to the audio cache: its folder path, and each entry's local
 * path, file name, CacheState, progress and playable flag, along with the CacheListener set on it.
 */
package com.QuariRix.maApp1;

/**
 * The audio cache map, as AudioCacheService and AudioCacheMap both offer it.
 */
public interface PendingLoad {
	String getCachePath();
	String getLocalPath(String uri);
	String getFileName(String uri);
	String generatePath(String uri);
	CacheState getStatus(String uri);
	void setState(String uri, CacheState state);
	boolean hasFile(String uri);
	boolean hasItem(String uri);
	void setListener(CacheListener listener);
	CacheItem getItem(String uri);
	void setProgress(String uri, int progress);
	void setLocalPath(String uri, String localPath);
	void setProgressAndState(String uri, int progress, CacheState state);
	void setPlayable(String uri, boolean playable);
}
