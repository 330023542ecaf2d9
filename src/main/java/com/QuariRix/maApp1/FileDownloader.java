/*
 * Downloads one URL to a local file for each queued intent on the IntentService worker thread, and
 * reports each stage through broadcasts that carry the source URI: downloading, progress,
 * downloaded, error or cancelled. onHandleIntent reads the extras, calls downloadFile, then picks
 * the final broadcast from the cancel flag and the returned file. A cancel intent is handled in
 * onStartCommand on the main thread while a download may still be running. It sets the volatile
 * flag and the current DownloadTask's own flag, as onDestroy also does. A Wi-Fi lock is held
 * during the request and released in a finally block.
 */
package com.QuariRix.maApp1;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/*
	 * BROADCAST ACTIONS
	 */

	private static final String PACKAGE_PREFIX = "com.QuariRix.maApp1.FileDownloader";

	public static final String BROADCAST_PROGRESS = PACKAGE_PREFIX + ".broadcast.PROGRESS";
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX + ".broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = PACKAGE_PREFIX + ".broadcast.CANCELLED";
	public static final String BROADCAST_DOWNLOADING = PACKAGE_PREFIX + ".broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = PACKAGE_PREFIX + ".broadcast.DOWNLOADED";

	/*
	 * INTENT ACTIONS
	 */

	public static final String INTENT_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";

	/*
	 * INTENT EXTRAS
	 */

	public static final String EXTRA_FROM_URI = "com.QuariRix.maApp1.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.QuariRix.maApp1.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.QuariRix.maApp1.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.QuariRix.maApp1.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.QuariRix.maApp1.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.QuariRix.maApp1.extra.AUTOPLAY";

	public static final String EXTRA_PROGRESS_BYTES = "com.QuariRix.maApp1.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.QuariRix.maApp1.extra.TOTAL_BYTES";
	public static final String EXTRA_ERROR_MESSAGE = "com.QuariRix.maApp1.extra.ERROR_MESSAGE";

	/*
	 * MEMBERS
	 */

	private volatile boolean cancelled;	
	/**
	 * URI of the intent being handled; onStartCommand matches cancel requests against it.
	 */
	private volatile String currentUri;

	/**
	 * Replaced for each download; both cancel paths set its cancelled field.
	 */
	DownloadTask downloadTask;

	/*
	 * Constructors
	 */

	public FileDownloader() {
		super("FileDownloader");
	}

	/*
	 * METHODS
	 */

	/** 
	 * Downloads the file specified by the uri to the path specified.
	 * An accept header, if specified, is sent with the request.
	 * If mime types are specified in unacceptableMimeTypes and the received 
	 * content type matches any of these, no data will be written to disk.
	 */
	private File downloadFile(String uri, String path, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {

		// validate UriString
		if (uri == null || path == null) {
			// A null result means failure to the caller; onHandleIntent has already rejected these
			// nulls with an error broadcast.
			return null;
		}

		File targetFile = new File(path);
		WifiManager.WifiLock lock = null;

		// determine filename to use if we were passed a directory 
		if (targetFile.isDirectory()) {
			String contentDisposition = null;
			String mimeType = null;
			// With no content disposition or MIME type given, the name is guessed from the URI
			// alone.
			String filename = URLUtil.guessFileName(uri,contentDisposition,mimeType);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			} else {
				targetFile = new File(targetFile, filename);
			}
		}

		// An existing file is returned without any request or downloading broadcast, so
		// onHandleIntent still reports it as downloaded.
		if (!overwrite && targetFile.exists()) {
			return targetFile;
		}

		try {
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,"Andromo-FileDownloader");
			if (lock != null) {
				// Not reference counted, so the single release in finally frees it no matter how
				// many times acquire ran.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException uoe) {				
					uoe.printStackTrace();
				}
			}

			// update user interface
			String targetPath = targetFile.getAbsolutePath();

			Intent downloadingIntent = new Intent();
			downloadingIntent.setAction(BROADCAST_DOWNLOADING);
			downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadingIntent.putExtra(EXTRA_FROM_URI, uri);				
			downloadingIntent.putExtra(EXTRA_TO_PATH, targetPath);				
			sendBroadcast(downloadingIntent);


			downloadTask = new DownloadTask(this, uri);
			DownloadTask task = downloadTask;
			if (uri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(uri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// refuse to write data of an unacceptable content type
				if (unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
					// FileNotFoundException is an IOException, so this takes the catch path: an
					// error broadcast and a null result, with nothing written.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.writeToFile(connection, targetFile, task);
			}


		} catch (IOException e) {
			e.printStackTrace();
			// inform the user  
			String errorMessage = e.getMessage();
			// Only IOException is caught here; other exceptions leave without an error broadcast,
			// though the finally block still releases the lock.
			broadcastError(uri,errorMessage);
			return null;
		} finally {
			if (lock != null) {
				if (lock.isHeld()) {
					lock.release();
				}
			}
		}

		return targetFile;
	}

	private void broadcastCancelled(String uri) {
		Intent i = new Intent();
		i.setAction(BROADCAST_CANCELLED);
		i.putExtra(EXTRA_FROM_URI, uri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	private void broadcastError(String uri, String detailMessage) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, uri);		
		i.putExtra(EXTRA_ERROR_MESSAGE, detailMessage);
		sendBroadcast(i);
	}

	/**
	 * Package-private rather than private, so other classes in the package can report progress
	 * through it.
	 */
	final void broadcastProgress(String uri, long bytes, long totalBytes) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PROGRESS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, uri);
		i.putExtra(EXTRA_PROGRESS_BYTES, bytes);
		i.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

		sendBroadcast(i);
	}

	@Override
	public void onDestroy() {
		// If onHandleIntent is still running when the service is torn down, this makes it end with
		// a cancelled broadcast.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		this.currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// When the extra is absent an existing file is overwritten; autoplay, read later, defaults
		// to false.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE,true);


		if (currentUri == null || toPath == null) {
			broadcastError(currentUri,this.getString(R.string.error_invalid_parameters));
			return;
		}

		File downloadedFile = this.downloadFile(currentUri, toPath, acceptHeader, unacceptableContentTypes, overwrite);

		// The flag is checked before the file, so a download cancelled after its data was written
		// still ends with a cancelled broadcast, not a downloaded one.
		if (this.cancelled) {
			broadcastCancelled(currentUri);
		} else if (downloadedFile != null) {

			boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			// notify the user interface about the successful download
			broadcastDownloaded(currentUri,downloadedFile.getAbsolutePath(),autoPlay);
		}
	}

	/**
	 * Notifies the caller the file has completely been downloaded.
	 * Sends a broadcast intent to do this.
	 * @param uri the url of the download
	 * @param path the local filepath where the file can be found
	 */
	private void broadcastDownloaded(String uri, String path, boolean autoPlay) {
		Intent i = new Intent();
		i.setAction(BROADCAST_DOWNLOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, uri);
		i.putExtra(EXTRA_TO_PATH,path);
		i.putExtra(EXTRA_AUTOPLAY, autoPlay);

		sendBroadcast(i);
	}

	// handles the notification by intents
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// check if we should cancel this task
			if (action != null) {
				if (action.equals(INTENT_CANCEL)) {
					String uri = intent.getStringExtra(EXTRA_FROM_URI);
					// A null URI cancels whatever is running; otherwise the URI must be non-empty
					// and equal to the current one.
					if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {				
						this.cancelled = true;

						if (this.downloadTask != null) {							
							this.downloadTask.cancelled = true;
						}

						// inform user interface
						broadcastCancelled(currentUri);
						stopSelf();
					}
				}
			}
		}
		// Every intent, cancel included, still goes to the superclass, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
