package com.QuariRix.maApp1;

import android.os.Environment;

/**
 * App-wide switches of the audio cache.
 */
public final class AppFlags {

	private AppFlags() {
	}

	/** Cache refresh tasks keep the kept files of their entries playable. */
	public static boolean isCacheEnabled() {
		return true;
	}

	/** Cache refresh tasks start the downloads of QUEUED entries. */
	public static boolean isDownloadEnabled() {
		return true;
	}

	/** True only when external storage, where the cache is kept, is mounted. */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
