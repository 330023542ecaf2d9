/*
 * Saves a Playlist and its tracks to an app-private file as one UTF-8 JSON object with an extra
 * "timestamp" key, and reads that file back. Both load and save pass begin() before doing any work
 * and finish through end(). begin() lets work start only from PENDING or RUNNING, and end()
 * replaces only RUNNING, so a CANCELLED written to state mid-task stays. toJson and toPlaylist use
 * the same key names in both directions.
 */
package com.QuariRix.maApp1;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A playlist saved as JSON in the app's internal storage, with the time it was saved. A load or
 * save may be cancelled from another thread by setting state to CANCELLED; a cancelled load ends
 * without an exception and without a playlist.
 */
public class PlaylistFile {

	/**
	 * Other threads write this to cancel, while begin and end change it under the object's lock.
	 */
	public volatile TaskState state = TaskState.PENDING;

	/**
	 * When the file was saved (ms since the epoch).
	 */
	public long timestamp;

	/**
	 * Null after the no-argument constructor until a load finishes parsing.
	 */
	private Playlist playlist;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * @throws java.io.FileNotFoundException when the file does not exist
	 * @throws IOException when it cannot be read or is not a saved playlist
	 */
	public void load(Context context, String filename) throws IOException {
		// A FINISHED, FAILED or CANCELLED instance returns here at once.
		if (!begin()) {
			return;
		}
		FileInputStream in = context.openFileInput(filename);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// Each read takes at most 8192 bytes, and cancellation is checked between reads, so a
			// 20000-byte file needs at least three reads. On cancel, finally still closes the
			// stream and playlist is left as it was.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (isCancelled()) {
					return;
				}
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		try {
			// Decoding starts only after every byte is in, so a multi-byte character split across
			// two reads still decodes whole. A missing timestamp, id or tracks key ends up as the
			// IOException below.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			playlist = toPlaylist(json);
		} catch (JSONException e) {
			end(TaskState.FAILED);
			throw new IOException("Not a saved playlist: " + filename, e);
		}
		end(TaskState.FINISHED);
	}

	/**
	 * The playlist that was loaded (or is to be saved).
	 */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	public void save(Context context, String filename) throws IOException {
		if (!begin()) {
			return;
		}
		// Set before serializing, so the saved value and this field agree.
		timestamp = System.currentTimeMillis();
		byte[] data;
		try {
			// The JSON is built before the file is opened, so a JSONException leaves any existing
			// file untouched.
			data = toJson(playlist).put("timestamp", timestamp).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			end(TaskState.FAILED);
			throw new IOException("Cannot save playlist " + filename, e);
		}
		FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		end(TaskState.FINISHED);
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	private synchronized boolean begin() {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		return state == TaskState.RUNNING;
	}

	/**
	 * Only RUNNING is replaced, so FINISHED or FAILED never overwrites a CANCELLED set during the
	 * task.
	 */
	private synchronized void end(TaskState finalState) {
		if (state == TaskState.RUNNING) {
			state = finalState;
		}
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			tracks.put(new JSONObject()
					.put("uri", item.getUri())
					.put("title", item.getTitle())
					.put("description", item.getDescription())
					.put("type", item.getSource().name())
					.put("artist", item.getArtist())
					.put("album", item.getAlbum())
					.put("year", item.getYear())
					.put("genre", item.getGenre()));
		}
		// A null value given to JSONObject.put drops its key, and toPlaylist reads that absent key
		// back as null through optString(key, null).
		return new JSONObject()
				.put("id", playlist.getId())
				.put("name", playlist.getName())
				.put("description", playlist.getDescription())
				.put("author", playlist.getAuthor())
				.put("imageUrl", playlist.getImageUrl())
				.put("link", playlist.getLink())
				.put("category", playlist.getCategory())
				.put("settings", playlist.getSettings())
				.put("language", playlist.getLanguage())
				.put("type", playlist.getType())
				.put("algorithm", playlist.getAlgorithm())
				.put("offset", playlist.getOffset())
				.put("end", playlist.getEnd())
				.put("creationTime", playlist.getCreationTime())
				.put("tracks", tracks);
	}

	private static Playlist toPlaylist(JSONObject json) throws JSONException {
		// Only id and tracks are required, and an absent offset, end or creationTime comes back as
		// 0.
		Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null));
		playlist.description = json.optString("description", null);
		playlist.author = json.optString("author", null);
		playlist.imageUrl = json.optString("imageUrl", null);
		playlist.link = json.optString("link", null);
		playlist.category = json.optString("category", null);
		playlist.settings = json.optString("settings", null);
		playlist.language = json.optString("language", null);
		playlist.type = json.optString("type", null);
		playlist.algorithm = json.optString("algorithm", null);
		playlist.offset = json.optInt("offset");
		playlist.end = json.optInt("end");
		playlist.creationTime = json.optLong("creationTime");
		JSONArray tracks = json.getJSONArray("tracks");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			// Each track needs a uri and a type string naming a TrackType constant, as written by
			// name() in toJson.
			AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
					track.optString("description", null), TrackType.valueOf(track.getString("type")));
			item.artist = track.optString("artist", null);
			item.album = track.optString("album", null);
			item.year = track.optString("year", null);
			item.genre = track.optString("genre", null);
			playlist.tracks.add(item);
		}
		return playlist;
	}
}
