package com.QuariRix.maApp1;

/**
 * One entry of the audio cache: where the file is kept, its state, a progress value (the download
 * share or the saved position) and whether the kept file can be played.
 */
public class CacheItem {
	String localPath = "";
	CacheState state = CacheState.NONE;
	int progress;
	boolean playable;

	CacheItem() {
	}

	CacheItem(CacheItem item) {
		localPath = item.localPath;
		state = item.state;
		progress = item.progress;
		playable = item.playable;
	}

	/** An item that is not in the cache. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	public boolean isPlayable() {
		return playable;
	}
}
