package com.QuariRix.maApp1;

/**
 * Told by the cache map whenever the state of an entry is set.
 */
public interface CacheListener {
	void onStatusChange(String uri, CacheState state);
}
