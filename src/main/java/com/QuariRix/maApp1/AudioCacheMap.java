/*
 * Keeps one entry per uri (local path, state, progress, playable flag) and moves the whole set
 * between memory, a versioned binary file and a Parcel. Getters never add entries, while setters
 * go through entry, which leaves EMPTY untouched. setState hands the new state to the listener
 * after releasing the lock. writeTo pairs with readFrom, and writeToParcel with CREATOR: each pair
 * must keep the same field order.
 */
package com.QuariRix.maApp1;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's entries by uri. An entry is created by the first setter that names its uri.
 * Cache refresh tasks use it from background threads, so every method is synchronized. The
 * listener is neither parcelled nor saved.
 */
public class AudioCacheMap implements PendingLoad, Parcelable {

	/** Shared placeholder: it stays empty and takes no listener. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * readFrom throws IOException for any other leading int, so a file written under another value
	 * loads as an error.
	 */
	private static final int FILE_VERSION = 1;

	/**
	 * Insertion order is kept, so writeTo and writeToParcel emit entries in the order their uris
	 * were first set.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/** The entry of uri, created if missing; null for EMPTY. */
	private CacheItem entry(String uri) {
		// Not synchronized itself: every caller holds the lock or owns a new map no other thread
		// sees yet.
		if (this == EMPTY) {
			return null;
		}
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.QuariRix.maApp1/cache").getPath();
	}

	@Override
	public synchronized String getLocalPath(String uri) {
		CacheItem item = items.get(uri);
		// An unknown uri gives "", so getFileName then returns "" as well.
		return item != null ? item.localPath : "";
	}

	@Override
	public synchronized String getFileName(String uri) {
		return new File(getLocalPath(uri)).getName();
	}

	/** A file in the cache folder named by the MD5 of the uri, with the uri's extension. */
	@Override
	public String generatePath(String uri) {
		String name;
		try {
			// The 16-byte digest, read as a positive BigInteger, prints as exactly 32 lowercase
			// hex digits, zero-padded on the left when leading bytes are zero.
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
		if (extension != null && extension.length() > 0) {
			name += "." + extension;
		}
		return new File(getCachePath(), name).getPath();
	}

	@Override
	public synchronized CacheState getStatus(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public void setState(String uri, CacheState state) {
		// The listener is read under the lock but called outside it, so other threads are not held
		// up while it runs.
		CacheListener notify;
		synchronized (this) {
			CacheItem item = entry(uri);
			if (item == null) {
				return;
			}
			item.state = state;
			notify = listener;
		}
		if (notify != null) {
			notify.onStatusChange(uri, state);
		}
	}

	/** True when the entry records a local file that can be played. */
	@Override
	public synchronized boolean hasFile(String uri) {
		CacheItem item = items.get(uri);
		// A recorded path alone is not enough: setPlayable(true) must also have been called.
		return item != null && item.playable && item.localPath.length() > 0;
	}

	@Override
	public synchronized boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		if (this != EMPTY) {
			this.listener = listener;
		}
	}

	/** A copy of the entry, or an empty item for an unknown uri. */
	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? new CacheItem(item) : CacheItem.empty();
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		CacheItem item = entry(uri);
		if (item != null) {
			item.progress = progress;
		}
	}

	@Override
	public synchronized void setLocalPath(String uri, String localPath) {
		CacheItem item = entry(uri);
		if (item != null) {
			// Null is stored as "", so writeUTF in writeTo and the length check in hasFile never
			// meet null.
			item.localPath = localPath != null ? localPath : "";
		}
	}

	@Override
	public void setProgressAndState(String uri, int progress, CacheState state) {
		// Each call takes the lock on its own, so another thread may see the new progress before
		// the new state; only the state reaches the listener.
		setProgress(uri, progress);
		setState(uri, state);
	}

	@Override
	public synchronized void setPlayable(String uri, boolean playable) {
		CacheItem item = entry(uri);
		if (item != null) {
			item.playable = playable;
		}
	}

	/** Writes the entries in the cache file format (AudioCacheSaver). */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The layout is the version, the entry count, then for each entry its uri, path, state
		// name, progress and playable flag.
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.localPath);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.playable);
		}
	}

	/** Reads a map written by writeTo (AudioCacheLoader). */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		int version = in.readInt();
		if (version != FILE_VERSION) {
			throw new IOException("Unknown cache file version " + version);
		}
		AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); count > 0; count--) {
			// Entries are created through entry in file order, so a uri written twice ends with
			// the values of its last record.
			CacheItem item = map.entry(in.readUTF());
			item.localPath = in.readUTF();
			// States are stored by constant name, so renaming a CacheState constant breaks valueOf
			// on older files.
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.playable = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.localPath);
			dest.writeString(item.state.name());
			dest.writeInt(item.progress);
			// A boolean is written as 1 or 0, and CREATOR reads any non-zero value as true.
			dest.writeInt(item.playable ? 1 : 0);
		}
	}

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = source.readInt(); count > 0; count--) {
				CacheItem item = map.entry(source.readString());
				item.localPath = source.readString();
				item.state = CacheState.valueOf(source.readString());
				item.progress = source.readInt();
				item.playable = source.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
