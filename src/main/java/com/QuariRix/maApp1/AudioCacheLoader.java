package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the FILENAME file in internal storage and answers with LOADED
 * (carrying the map) or ERROR, both with the same FILENAME. A missing file (first run) loads as an
 * empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
		AudioCacheMap map;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
			try {
				map = AudioCacheMap.readFrom(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			map = new AudioCacheMap();
		} catch (IOException e) {
			e.printStackTrace();
			map = null;
		}
		Intent broadcast = new Intent(map != null ? "com.QuariRix.maApp1.AudioCacheLoader.broadcast.LOADED"
				: "com.QuariRix.maApp1.AudioCacheLoader.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILENAME", filename);
		if (map != null) {
			broadcast.putExtra("com.QuariRix.maApp1.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(broadcast);
	}
}
