package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in internal storage (through a temporary file,
 * so a failed write keeps the old one) and answers with SAVED or ERROR, both with the same
 * FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
		AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.QuariRix.maApp1.extra.AUDIO_CACHE");
		boolean saved = false;
		try {
			String tempFilename = filename + ".tmp";
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempFilename, Context.MODE_PRIVATE)));
			try {
				map.writeTo(out);
			} finally {
				out.close();
			}
			saved = getFileStreamPath(tempFilename).renameTo(getFileStreamPath(filename));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent(saved ? "com.QuariRix.maApp1.AudioCacheSaver.broadcast.SAVED"
				: "com.QuariRix.maApp1.AudioCacheSaver.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
