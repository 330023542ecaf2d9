package com.QuariRix.maApp1;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the parallel resource arrays (files, titles, descriptions, track types).
 * A PODCAST_FEED entry is expanded: its RSS 2.0 feed is fetched and every item with an audio
 * enclosure becomes a DOWNLOAD track. The screens build with PlaylistBuilder(Context); the playlist
 * managers expand on their worker thread with PlaylistBuilder(id, name), and may cancel from the main
 * thread. build() returns null when a feed could not be read or the build was cancelled.
 */
public class PlaylistBuilder {

	private volatile TaskState state = TaskState.PENDING;
	private volatile HttpURLConnection connection;
	private boolean failed;

	private String id;
	private String name;
	private String description;
	private String author;
	private String imageUrl;
	private String link;
	private String category;
	private String settings;
	private String language;
	private String type;
	private String algorithm;
	private int offset;
	private int end;
	private long creationTime;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;

	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The asset folder path, which is also the playlist's id.
	 */
	public PlaylistBuilder setPath(String path) {
		this.id = path;
		return this;
	}

	public PlaylistBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setLink(String link) {
		this.link = link;
		return this;
	}

	public PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistBuilder setSettings(String settings) {
		this.settings = settings;
		return this;
	}

	public PlaylistBuilder setLanguage(String language) {
		this.language = language;
		return this;
	}

	public PlaylistBuilder setType(String type) {
		this.type = type;
		return this;
	}

	public PlaylistBuilder setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
		return this;
	}

	public PlaylistBuilder setOffset(int offset) {
		this.offset = offset;
		return this;
	}

	public PlaylistBuilder setEnd(int end) {
		this.end = end;
		return this;
	}

	public PlaylistBuilder setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * The class name of the screen that owns the playlist.
	 */
	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Replaces the tracks with these (an existing playlist's tracks).
	 */
	public PlaylistBuilder setTracks(List<AudioItem> items) {
		tracks.clear();
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Replaces the tracks with those of the four parallel string-array resources.
	 */
	public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		tracks.clear();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	/**
	 * Adds one track per entry of the parallel arrays after the existing ones; a PODCAST_FEED entry
	 * adds the feed's episodes instead.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		start();
		for (int i = 0; i < files.length && !failed && !isCancelled(); i++) {
			TrackType trackType = TrackType.valueOf(types[i]);
			if (trackType == TrackType.PODCAST_FEED) {
				addEpisodes(files[i]);
			} else {
				tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackType));
			}
		}
		return this;
	}

	public Playlist build() {
		start();
		if (failed || isCancelled()) {
			finish(TaskState.FAILED);
			return null;
		}
		Playlist playlist = new Playlist(id, name);
		playlist.description = description;
		playlist.author = author;
		playlist.imageUrl = imageUrl;
		playlist.link = link;
		playlist.category = category;
		playlist.settings = settings;
		playlist.language = language;
		playlist.type = type;
		playlist.algorithm = algorithm;
		playlist.offset = offset;
		playlist.end = end;
		playlist.creationTime = (creationTime != 0) ? creationTime : System.currentTimeMillis();
		playlist.tracks.addAll(tracks);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		finish(TaskState.FINISHED);
		return playlist;
	}

	/**
	 * May be called from another thread; a feed being read is disconnected.
	 */
	public void cancel() {
		synchronized (this) {
			state = TaskState.CANCELLED;
		}
		HttpURLConnection running = connection;
		if (running != null) {
			running.disconnect();
		}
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

	private synchronized void start() {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
	}

	private synchronized void finish(TaskState finalState) {
		if (state != TaskState.CANCELLED) {
			state = finalState;
		}
	}

	private void addEpisodes(String feedUrl) {
		HttpURLConnection feed = null;
		try {
			feed = (HttpURLConnection) new URL(feedUrl).openConnection();
			connection = feed;
			if (isCancelled()) {
				return;
			}
			InputStream in = feed.getInputStream();
			try {
				readFeed(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			failed = !isCancelled();
		} catch (XmlPullParserException e) {
			failed = !isCancelled();
		} catch (RuntimeException e) {
			// a connection that cancel() disconnects from another thread may fail in any way
			if (!isCancelled()) {
				throw e;
			}
		} finally {
			connection = null;
			if (feed != null) {
				feed.disconnect();
			}
		}
	}

	/**
	 * Reads an RSS 2.0 document: the channel's title becomes each episode's album and its category the
	 * genre; an item's author is the artist and the year of its pubDate the year.
	 */
	private void readFeed(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		String channelTitle = null;
		String channelCategory = null;
		String title = null, itemDescription = null, enclosure = null, itemAuthor = null, date = null;
		boolean inItem = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT && !isCancelled()) {
			String tag = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("item".equals(tag)) {
					inItem = true;
					title = itemDescription = enclosure = itemAuthor = date = null;
				} else if ("enclosure".equals(tag) && inItem) {
					String mimeType = parser.getAttributeValue(null, "type");
					if (mimeType != null && mimeType.startsWith("audio/")) {
						enclosure = parser.getAttributeValue(null, "url");
					}
				} else if ("title".equals(tag)) {
					if (inItem) {
						title = parser.nextText();
					} else if (channelTitle == null) {
						channelTitle = parser.nextText();
					}
				} else if ("category".equals(tag) && !inItem && channelCategory == null) {
					channelCategory = parser.nextText();
				} else if (inItem && "description".equals(tag)) {
					itemDescription = parser.nextText();
				} else if (inItem && "author".equals(tag)) {
					itemAuthor = parser.nextText();
				} else if (inItem && "pubDate".equals(tag)) {
					date = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
				inItem = false;
				if (enclosure != null) {
					AudioItem episode = new AudioItem(enclosure, title, itemDescription, TrackType.DOWNLOAD);
					episode.album = channelTitle;
					episode.genre = channelCategory;
					episode.artist = itemAuthor;
					episode.year = yearOf(date);
					tracks.add(episode);
				}
			}
		}
	}

	/**
	 * The four-digit year of an RFC 822 date such as "Wed, 02 Oct 2002 13:00:00 GMT".
	 */
	private static String yearOf(String date) {
		if (date != null) {
			for (String part : date.trim().split("\\s+")) {
				if (part.matches("\\d{4}")) {
					return part;
				}
			}
		}
		return null;
	}
}
