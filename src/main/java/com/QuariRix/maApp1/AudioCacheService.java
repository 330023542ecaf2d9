/*
 * Keeps the metadata map of cached audio files and coordinates the helper services that download
 * audio, delete cached files, and save or load the map. Requests arrive as onStartCommand actions,
 * through a bound ServiceBinder, or as direct calls. Work is handed to other services with
 * startService, and their results come back as broadcasts to three receivers registered in
 * onCreate. Those receivers update the shared fields and re-announce outcomes under this service's
 * own AudioCache actions. Switching files is done in order: the current map is saved first, and
 * the pending file is loaded only after the save's result arrives. The PendingLoad methods forward
 * to the current map and return neutral defaults once onDestroy has set it to null.
 */
package com.QuariRix.maApp1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Cache de audio.
 * Mantiene un diccionario con los metadatos de los archivos en cache.
 *
 */
public class AudioCacheService extends Service implements PendingLoad {

	/**
	 * Stored by setListener on the service only; the map's own listener is the CacheEventListener
	 * set in onCreate, or the one the loader receiver sets.
	 */
	CacheListener listener;	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * saving and loading are raised by saveCache and loadCache, and lowered by the receivers when
	 * a result for the matching filename arrives.
	 */
	boolean saving = false;	
	boolean loading = false;
	/**
	 * Name of the save in progress. The saver receiver ignores results for any other name, and
	 * saveCache skips a second request for this name. onCreate and onDestroy reset it to empty.
	 */
	String savingFilename;	
	String loadingFilename;
	/**
	 * File whose map is held in cache. It is set only when a load completes, and it is saved again
	 * on a file switch and in onDestroy.
	 */
	String currentFilename = "";
	/**
	 * File to load once the current save finishes; empty means nothing is waiting.
	 */
	String pendingFilename = "";
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	/**
	 * Replaced as a whole when a load completes and set to null in onDestroy, which is why every
	 * forwarding method checks it for null.
	 */
	PendingLoad cache = new AudioCacheMap();
	// Sincronizacion de eventos
	private final Handler handler = new Handler();

	@Override
	public final String getCachePath() {
		// Like the other forwarding getters, falls back to an empty string, NONE, false or an
		// empty item when the map is gone.
		return cache != null ? cache.getCachePath() : "";
	}

	@Override
	public final String getLocalPath( final String uri ) {
		return cache != null ? cache.getLocalPath(uri) : "";
	}

	@Override
	public final String getFileName( final String uri ) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final String generatePath( final String uri ) {
		return cache != null ? cache.generatePath(uri) : "";
	}

	@Override
	public final CacheState getStatus(final String uri ) {
		return cache != null ? cache.getStatus(uri) : CacheState.NONE;
	}

	@Override
	public final void setState( final String uri, final CacheState status ) {
		if ( cache != null ) {
			cache.setState(uri, status);
		}
	}

	@Override
	public final boolean hasFile( final String uri ) {
		return cache != null ? cache.hasFile(uri) : false;
	}

	@Override
	public final boolean hasItem( final String uri ) {
		return cache != null ? cache.hasItem(uri) : false;
	}

	@Override
	public final void setListener( final CacheListener cacheListener ) {
		listener = cacheListener;
	}

	@Override
	public final CacheItem getItem(final String uri) {
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final void setProgress( final String uri, final int progress ) {
		if ( cache != null ) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public final void setLocalPath( final String uri, final String localPath ) {
		if ( cache != null ) {
			cache.setLocalPath(uri, localPath);
		}
	}

	@Override
	public final void setProgressAndState( final String uri, final int progress, final CacheState status ) {
		if ( cache != null ) {
			cache.setProgressAndState(uri, progress, status);
		}
	}

	@Override
	public final void setPlayable( final String uri, final boolean playable ) {
		if ( cache != null ) {
			cache.setPlayable(uri, playable);
		}
	}

	/**
	 * Pide descargar un audio.
	 * <p />
	 * Utiliza {@link com.QuariRix.maApp1.FileDownloader} para ejecutar la descarga.
	 *
	 * @param fromURI archivo a descargar.
	 * @param overwrite sobreescribir si ya se encuentra en cache.
	 * @param autoPlay reproducir luego de que el archivo sea descargado.
	 * @return true si el archivo ya estaba en cache o se coloco en la cola de descargas.
	 */
	public final boolean downloadAudio( final String fromURI, final boolean overwrite, final boolean autoPlay ) {
		// reveer: cambiar tipo de retorno: Device/Download/NotAvailable
		boolean done = false;
		// Returns false with no side effects for a null or empty URI, or after onDestroy has
		// cleared the map.
		if ( cache != null && fromURI != null && fromURI.length() > 0 ) {
			// no volver a descargar: cambiar estado e informar
			if (!overwrite && cache.hasFile(fromURI)) {
				// The map's record alone is not enough; the file must still exist on disk,
				// otherwise the audio is downloaded again.
				String downloadedFile = cache.getLocalPath(fromURI);
				File cachedFile = new File(downloadedFile);
				if ( cachedFile.exists() ) {
					cache.setState(fromURI, CacheState.READY);
					done = true;
					// Notificar a la cola de descargas
					Intent broadcast = new Intent();
					// ALREADY_IN_CACHE carries the same FROM_URI, TO_PATH and AUTOPLAY extras as a
					// finished download, so listeners can treat both the same way.
					broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.ALREADY_IN_CACHE");
					broadcast.setPackage(getPackageName());
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
					broadcast.putExtra("com.QuariRix.maApp1.extra.TO_PATH", downloadedFile);
					broadcast.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", autoPlay);
					sendBroadcast( broadcast );
					// reveer: accion extra ya en cache: (intentar) reproducir.
				}
			}
			// Reached when overwrite is set, when the map records no file, or when the recorded
			// file is missing from disk. If storage is unavailable nothing is queued and the
			// method returns false.
			if ( !done && AppFlags.isStorageAvailable() ) {
				// Descargar e informar
				cache.setState(fromURI, CacheState.QUEUED);
				// The cache directory is created first so the generated path has a parent folder
				// to be written into.
				File cachePath = new File(cache.getCachePath());
				cachePath.mkdirs();
				// The generated path is stored on the item before the downloader starts, so
				// getLocalPath already returns it while the download is in progress. The TO_PATH
				// extra reads it back from the map.
				String downloadedFile = cache.generatePath(fromURI);
				cache.setLocalPath(fromURI, downloadedFile);
				// iniciar servicio de descarga
				Intent downloaderIntent = new Intent( this, FileDownloader.class );
				downloaderIntent.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
				downloaderIntent.putExtra("com.QuariRix.maApp1.extra.TO_PATH", cache.getLocalPath(fromURI));
				downloaderIntent.putExtra("com.QuariRix.maApp1.extra.ACCEPT_HEADER", "audio/*");
				downloaderIntent.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", autoPlay);
				// The downloader always receives OVERWRITE false; the overwrite argument here only
				// decides whether the cached-file check above is skipped.
				downloaderIntent.putExtra("com.QuariRix.maApp1.extra.OVERWRITE", false);
				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				downloaderIntent.putStringArrayListExtra("com.QuariRix.maApp1.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				startService( downloaderIntent );
				// done means the request was handed off, not that the download finished;
				// completion arrives later through the downloader receiver.
				done = true;
			}
		}
		return done;
	} // downloadAudio

	public final void cancelDownload( final String fromURI ) {
		if ( cache != null && fromURI != null && fromURI.length() > 0 ) {
			// Only a DOWNLOADING item is cancelled through the downloader; QUEUED and all other
			// states are left as they are. The map's state changes only when the downloader's
			// CANCELLED broadcast arrives.
			CacheState tempStatus = cache.getStatus(fromURI);
			// Reveer: poner estado en cancel y notificar, cancelar luego?
			if ( tempStatus == CacheState.QUEUED ) {
				// en cola: no se cancela
				// Reveer: es necesario tener cola?
			}
			else if ( tempStatus == CacheState.DOWNLOADING ) {
				// Detener descarga
				Intent cancelDownload = new Intent("com.QuariRix.maApp1.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				cancelDownload.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
				startService( cancelDownload );
			}
		}
	}

	/**
	 * Each broadcast helper targets this app's package and adds the default category. A receiver's
	 * filter must list CATEGORY_DEFAULT to match, as the filters built in onCreate do for incoming
	 * broadcasts.
	 */
	final void broadcastDownloading( final String fromURI, final String localPath ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.DOWNLOADING");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
		broadcast.putExtra("com.QuariRix.maApp1.extra.TO_PATH", localPath);
		sendBroadcast( broadcast );
	}

	final void broadcastDownloaded( final String fromURI, final String localPath, final boolean autoPlay ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.DOWNLOADED");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
		broadcast.putExtra("com.QuariRix.maApp1.extra.TO_PATH", localPath);
		broadcast.putExtra("com.QuariRix.maApp1.extra.AUTOPLAY", autoPlay);
		sendBroadcast( broadcast );
	}

	final void broadcastCancelled( final String filename ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.CANCELLED");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILENAME", filename);
		sendBroadcast( broadcast );
	}

	/**
	 * Shares the ERROR action with broadcastError and broadcastFileError. This one is told apart
	 * by its ERROR_MESSAGE extra, and the URI goes in FILE rather than FROM_URI.
	 */
	final void broadcastDownloadError( final String fromURI, final String errorMessage ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE", errorMessage);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILE", fromURI);
		sendBroadcast( broadcast );
	}

	/**
	 * The generic error carries an empty FILE extra, so listeners get no URI or filename with it.
	 */
	final void broadcastError() {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILE", "");
		sendBroadcast( broadcast );
	}

	final void broadcastLoaded( final String filename ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.LOADED");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILENAME", filename);
		sendBroadcast( broadcast );
	}

	final void broadcastSaved( final String filename ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.SAVED");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILENAME", filename);
		sendBroadcast( broadcast );
	}

	// reveer: las operaciones con archivos se deberian ejecutar en los servicios
	public final boolean deleteCachedFile( final String fromURI ) {
		// done becomes true whenever the map records a file for the URI, even when the file turns
		// out to be missing from disk.
		boolean done = false;
		if ( cache != null && fromURI  != null && fromURI.length() > 0 && AppFlags.isStorageAvailable() ) {
			String downloadedFile = "";
			if ( cache.hasFile(fromURI) ) {
				downloadedFile = cache.getLocalPath(fromURI);
				done = true;
			}
			// With no recorded file, downloadedFile stays empty and nothing changes.
			if ( downloadedFile != null && downloadedFile.length() > 0 ) {
				File localFile = new File(downloadedFile);
				if (localFile.exists()) {
					// The deletion runs in a background task, so done reports that deletion
					// started, not that it finished. FileDeleteCallback receives the service, URI
					// and path for the follow-up.
					done = true;
					// el borrado se ejecuta en segundo plano
					new FileDeleteTask( new FileDeleteCallback(this, fromURI, downloadedFile) ).execute(downloadedFile);
				}
				else {
					// The file is already gone from disk, so the item is marked not playable and
					// set back to READY; this branch sends no broadcast.
					cache.setPlayable(fromURI, false);
					cache.setState(fromURI, CacheState.READY);
				}
			}
		}
		return done;
	}

	final void broadcastDeleted( final String fromURI, final String downloadedFile ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.DELETED");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FROM_URI", fromURI);
		broadcast.putExtra("com.QuariRix.maApp1.extra.TO_PATH", downloadedFile);
		sendBroadcast( broadcast );
	}

	final void broadcastStatusChange( final String fromURI, final CacheState status ) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.STATUS_CHANGE");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The state is sent as its enum name string, next to the URI in FILE.
		broadcast.putExtra("com.QuariRix.maApp1.extra.STATUS", status.name());
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILE", fromURI);
		sendBroadcast( broadcast );
	}

	final void broadcastFileError(String fromURI) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.QuariRix.maApp1.AudioCache.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.QuariRix.maApp1.extra.FILE", fromURI);
		sendBroadcast( broadcast );
	}

	private void saveCache( final String fromFilename ) {
		if ( fromFilename != null && fromFilename.length() > 0 && cache != null ) {
			// A repeat request for the file already being saved is dropped. A different filename
			// starts another save and takes over savingFilename, so only the latest save's result
			// is acted on.
			if ( !fromFilename.equals(savingFilename) ) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				// The map itself is put into the intent, so the saver writes the contents held in
				// memory at this moment.
				AudioCacheMap realAudioMap = (AudioCacheMap)cache;
				intent.putExtra("com.QuariRix.maApp1.extra.AUDIO_CACHE", realAudioMap);
				intent.putExtra("com.QuariRix.maApp1.extra.FILENAME", fromFilename );
				// The fields are set before startService so the saver receiver recognizes the
				// result when it arrives.
				saving = true;
				savingFilename = fromFilename;
				startService( intent );
			}
		}
	}

	final void loadCache( final String fromFilename ) {
		if ( fromFilename != null && fromFilename.length() > 0 && cache != null ) {
			// Same repeat-request check as saveCache, keyed on loadingFilename.
			if ( !fromFilename.equals(loadingFilename) ) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.QuariRix.maApp1.extra.FILENAME", fromFilename);
				loading = true;
				loadingFilename = fromFilename;
				startService(intent);
				// Loading the pending file directly uses it up, so the saver receiver will not
				// load it a second time.
				if ( fromFilename.equals(pendingFilename) ) {
					pendingFilename = "";
				}
			}
		}
	}

    /**
     * Pide reproducir un archivo de audio.
     *
     * @param filename archivo a reproducir.
     */
	public final void playRequest( final String filename ) {
		if ( filename != null && filename.length() > 0 ) {
			// With no current file there is nothing to save, so the load starts at once.
			if ( currentFilename == null || currentFilename.length() == 0 ) {
				loadCache( filename );
			}
			else if ( !filename.equals(currentFilename) ) {
				// guardar datos de archivo anterior
				// cuando termine de guardarse, se carga el nuevo archivo
				pendingFilename = filename;
				// Example: with "a.dat" current, a request for "b.dat" sets pendingFilename to
				// "b.dat" and saves "a.dat". The saver receiver then loads "b.dat", and the loader
				// receiver makes it current.
				saveCache(currentFilename);
			}
			else {
				// Asking for the file that is already current cancels any pending switch. A save
				// already started still runs, but no load follows it.
				pendingFilename = "";
			}
		}
	}

	@Override
	public void onCreate() {
		// AudioCacheMap.EMPTY is treated like null and replaced with a fresh map before the
		// listener is attached.
		if ( cache == null || cache == AudioCacheMap.EMPTY ) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheEventListener( this ));
		// Each receiver is created and registered only while its field is null, and onDestroy
		// clears the fields, so a receiver is never registered twice while its field holds it.
		if ( downloaderReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.QuariRix.maApp1.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.QuariRix.maApp1.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.QuariRix.maApp1.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if ( downloaderReceiver != null ) registerAppReceiver( downloaderReceiver, filter );
		}
		if ( saverReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.QuariRix.maApp1.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.QuariRix.maApp1.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if ( saverReceiver != null ) {
				registerAppReceiver( saverReceiver, filter );
				// Registration starts the service with no save or load marked as in progress.
				saving = false;
				savingFilename = "";
			}
		}
		if ( loaderReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.QuariRix.maApp1.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.QuariRix.maApp1.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.QuariRix.maApp1.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if ( loaderReceiver != null ) {
				registerAppReceiver( loaderReceiver, filter );
				loading = false;
				loadingFilename = "";
			}
		}
	}

	private void registerAppReceiver( final BroadcastReceiver receiver, final IntentFilter filter ) {
		// From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps do not reach it. Earlier releases have no such flag and use
		// the two-argument form.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		}
		else {
			registerReceiver( receiver, filter );
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so this instance does not handle the
		// saver's result for that save.
		if ( downloaderReceiver != null ) {
			unregisterReceiver( downloaderReceiver );
			downloaderReceiver = null;
		}
		if ( saverReceiver != null ) {
			unregisterReceiver( saverReceiver );
			saverReceiver = null;
			saving = false;
			savingFilename = "";
		}
		if ( loaderReceiver != null ) {
			unregisterReceiver( loaderReceiver );
			loaderReceiver = null;
			loading = false;
			loadingFilename = "";
		}
		// Must run before cache is set to null: saveCache passes the map itself and does nothing
		// when the map is null or no file is current.
		saveCache(currentFilename);
		if ( cache != null ) cache.setListener(null);
		cache = null;
	}

	@Override
	public IBinder onBind( final Intent intent ) {
		// Each bind creates a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind( final Intent intent ) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// START and SET_ITEM are accepted but do nothing, and unlisted actions also fall through
		// to the return.
		String action = intent.getAction();
		if ( action.equals("com.QuariRix.maApp1.AudioCache.action.START") ) {
			// sin accion
		}
        else if ( action.equals("com.QuariRix.maApp1.AudioCache.action.SAVE_CACHE") ) {
			String saveToFilename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
			if ( saveToFilename == null || saveToFilename.length() == 0 ) {
				// Without a FILENAME extra, SAVE_CACHE and LOAD_CACHE both use this same default
				// file name.
				saveToFilename = "com.QuariRix.maApp1_cache.dat";
			}
			saveCache(saveToFilename);
		}
		else if ( action.equals("com.QuariRix.maApp1.AudioCache.action.LOAD_CACHE") ) {
			String loadFromFilename = intent.getStringExtra("com.QuariRix.maApp1.extra.FILENAME");
			if ( loadFromFilename == null || loadFromFilename.length() == 0 ) {
				loadFromFilename = "com.QuariRix.maApp1_cache.dat";
			}
			loadCache( loadFromFilename );
		}
		else if ( action.equals("com.QuariRix.maApp1.AudioCache.action.SET_ITEM") ) {
			// sin accion
		}
		else if ( action.equals("com.QuariRix.maApp1.AudioCache.action.DOWNLOAD") ) {
			String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.QuariRix.maApp1.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.QuariRix.maApp1.extra.AUTOPLAY", false);
			if ( fromURI != null && fromURI.length() > 0 ) {
				// The boolean result is discarded; callers learn the outcome only from the
				// broadcasts.
				downloadAudio(fromURI, overwrite, autoPlay);
			}
		}
		else if ( action.equals("com.QuariRix.maApp1.AudioCache.action.DELETE") ) {
			String fromURI = intent.getStringExtra("com.QuariRix.maApp1.extra.FROM_URI");
			if ( fromURI != null && fromURI.length() > 0 ) {
				deleteCachedFile(fromURI);
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// until another start request arrives.
		return Service.START_NOT_STICKY;
	}

}
