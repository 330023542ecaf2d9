package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound: copies it (an asset of
 * the playlist's folder, a local file or a URL) into the external Ringtones, Notifications or
 * Alarms folder, registered with the media store, and makes the copy the default of its type.
 * Answers with RINGTONE_SET, or ERROR carrying the message of what failed.
 */
public class SetRingtoneService extends IntentService {

	private static final String EXTRA_AUDIO_ITEM = "com.QuariRix.maApp1.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.QuariRix.maApp1.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_TYPE";
	private static final String BROADCAST_RINGTONE_SET = "com.QuariRix.maApp1.SetRingtoneService.RINGTONE_SET";
	private static final String BROADCAST_ERROR = "com.QuariRix.maApp1.SetRingtoneService.ERROR";
	private static final String EXTRA_ERROR_MESSAGE = "com.QuariRix.maApp1.extra.ERROR_MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem)intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent broadcast = new Intent(BROADCAST_RINGTONE_SET);
		try {
			InputStream in = open(item, folder);
			try {
				String name = item.isAsset() ? new File(item.getUri()).getName() : URLUtil.guessFileName(item.getUri(), null, null);
				Uri row = store(in, name, item.getTitle(), type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			broadcast = new Intent(BROADCAST_ERROR);
			broadcast.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
		}
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/** The track's data: an asset of the playlist's folder, a URL or a local file. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset()) {
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		}
		if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
			return HttpDownloader.openConnection(uri, "audio/*", null, 30000, 60000).getInputStream();
		}
		return new FileInputStream(URLUtil.isFileUrl(uri) ? Uri.parse(uri).getPath() : uri);
	}

	/**
	 * Copies the data into a file named name in the external folder of the type, registered with the
	 * media store as a sound of that type (through the media store from API 29, the file path
	 * before), and returns the media store row.
	 */
	private Uri store(InputStream in, String name, String title, int type) throws IOException {
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
		if (mimeType != null) {
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		}
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri row;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
			row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (row == null) {
				throw new IOException("The media store did not take " + name);
			}
			try {
				copy(in, resolver.openOutputStream(row));
			} catch (IOException e) {
				resolver.delete(row, null, null);
				throw e;
			}
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			dir.mkdirs();
			String path = new File(dir, name).getAbsolutePath();
			Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
			resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			copy(in, new FileOutputStream(path));
			values.put(MediaStore.MediaColumns.DATA, path);
			row = resolver.insert(table, values);
			if (row == null) {
				throw new IOException("The media store did not take " + path);
			}
		}
		return row;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
