package com.QuariRix.maApp1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the track's identity (and the audio cache's key): a URL for
 * a stream or a remote file, a file name relative to the playlist's folder for an asset.
 */
public class AudioItem implements Parcelable {

	/**
	 * Its uri is null, so it is the same as no real item.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, null);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;

	// Set by the feed reader and the playlist file; null for tracks from the resource arrays.
	String artist;
	String album;
	String year;
	String genre;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}

	/**
	 * The track's kind; null only for empty().
	 */
	public TrackType getSource() {
		return type;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	public boolean isDownloadable() {
		return type == TrackType.DOWNLOAD;
	}

	/**
	 * An asset's uri is only a file name, so it is not worth showing or sharing.
	 */
	public boolean shouldShowUri() {
		return type != null && type != TrackType.ASSET;
	}

	public boolean isSameAs(AudioItem other) {
		return other != null && uri != null && uri.equals(other.uri);
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a == b || a.isSameAs(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type == null ? null : type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(genre);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String typeName = in.readString();
			AudioItem item = new AudioItem(uri, title, description,
					typeName == null ? null : TrackType.valueOf(typeName));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.genre = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
