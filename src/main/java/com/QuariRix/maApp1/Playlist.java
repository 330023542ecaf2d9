package com.QuariRix.maApp1;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index. The id is the playlist's asset folder path (e.g.
 * "Radio116236/radio_playlist_494202_503402_116236"); asset tracks are opened relative to it.
 * Built by PlaylistBuilder, saved and loaded by PlaylistFile.
 */
public class Playlist {

	private static final Random random = new Random();

	final String id;
	final String name;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	// Copied by the playlist managers from the unexpanded playlist into the expanded one.
	String description;
	String author;
	String imageUrl;
	String link;
	String category;
	String settings;
	String language;
	String type;
	String algorithm;
	int offset;
	int end;
	long creationTime;

	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * True when one of the entries is a podcast feed, which the playlist manager expands.
	 */
	public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayRes);
		String[] files = resources.getStringArray(filesArrayRes);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.PODCAST_FEED.name().equals(types[i])) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	/**
	 * The asset folder; it is the id.
	 */
	public String getFolder() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getCategory() {
		return category;
	}

	public String getSettings() {
		return settings;
	}

	public String getLanguage() {
		return language;
	}

	public String getType() {
		return type;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getOffset() {
		return offset;
	}

	public int getEnd() {
		return end;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	public int size() {
		return tracks.size();
	}

	public AudioItem getItem(int index) {
		return tracks.get(index);
	}

	/**
	 * The uri of the track at index.
	 */
	public String getEntry(int index) {
		return tracks.get(index).getUri();
	}

	/**
	 * Null when no track is current.
	 */
	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? tracks.get(currentIndex) : null;
	}

	/**
	 * -1 when no track is current.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (uri != null && uri.equals(tracks.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track: a random other one in SHUFFLE mode, else the following one. After a
	 * COMPLETED track, ONE_TRACK stays on it, and the last track wraps round only with ALL_TRACKS;
	 * MANUAL always wraps round.
	 *
	 * @return false when the list has ended (or is empty) and the index was left as it was.
	 */
	public boolean next(AdvanceReason reason) {
		int size = tracks.size();
		if (size == 0) {
			return false;
		}
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			int index = random.nextInt(isValidIndex(currentIndex) ? size - 1 : size);
			currentIndex = (isValidIndex(currentIndex) && index >= currentIndex) ? index + 1 : index;
			return true;
		}
		if (currentIndex + 1 < size) {
			currentIndex = currentIndex + 1;
			return true;
		}
		if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous track; the first track wraps round to the last.
	 */
	public void previous() {
		if (tracks.size() > 0) {
			currentIndex = (currentIndex > 0 && currentIndex <= tracks.size()) ? currentIndex - 1 : tracks.size() - 1;
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	/**
	 * Two instances are the same playlist when their ids are equal.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}
}
