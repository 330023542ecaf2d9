/*
 * Tests of Playlist as PlaylistBuilder builds it from screen resource arrays. They cover which
 * arrays count as expandable, how an asset item opens and survives a parcel round trip, and how
 * next and previous move the current index under each repeat and playlist mode.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A plain station's screen builds its playlist straight from the arrays; its asset opens. */
	@Test
	public void plainStationBuildsFromItsArraysAndOpensItsAsset() throws Exception {
		// 116221's arrays are not expandable and 116220's are.
		assertFalse(Playlist.isExpandable(app, R.array.Radio116221_track_types, R.array.Radio116221_track_files));
		assertTrue(Playlist.isExpandable(app, R.array.Radio116220_track_types, R.array.Radio116220_track_files));
		Playlist playlist = new PlaylistBuilder(app).setPath("Radio116221/radio_playlist_494202_503402_116221")
				.setTracks(app, R.array.Radio116221_track_files, R.array.Radio116221_track_titles,
						R.array.Radio116221_track_descriptions, R.array.Radio116221_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner("Radio116221").build();
		// Item 0 is a live stream and item 1 an asset. The asset's path is the playlist folder,
		// then "/", then its URI, under the app's assets.
		assertTrue(playlist.getItem(0).getSource().isLiveStream());
		AudioItem asset = playlist.getItem(1);
		assertTrue(asset.isAsset());
		AssetFileDescriptor fd = app.getAssets().openFd(playlist.getFolder() + "/" + asset.getUri());
		assertTrue(fd.getLength() > 44);
		fd.close();

		// The item is written into a Bundle, through a Parcel and back, with AudioItem's class
		// loader, as saved instance state would be. The restored copy must match the original.
		Bundle saved = new Bundle();
		saved.putParcelable("GettingTrackInfo", asset);
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(AudioItem.class.getClassLoader());
		AudioItem back = (AudioItem) restored.getParcelable("GettingTrackInfo");
		assertTrue(back.isSameAs(asset) && back.isAsset() && asset.getTitle().equals(back.getTitle()));
		// Two empty items are never the same.
		assertFalse(AudioItem.empty().isSameAs(AudioItem.empty()));
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist playlist = new PlaylistBuilder(app).setPath("Radio116221/radio_playlist_494202_503402_116221")
				.setTracks(app, R.array.Radio116221_track_files, R.array.Radio116221_track_titles,
						R.array.Radio116221_track_descriptions, R.array.Radio116221_track_types).build();
		// In the two-item playlist at index 1 with repeat OFF, a COMPLETED advance returns false
		// and stays at 1, while a MANUAL one wraps to 0.
		playlist.setCurrentIndex(1);
		assertFalse(playlist.next(AdvanceReason.COMPLETED));
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(playlist.next(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals(1, playlist.getCurrentIndex());
		// ONE_TRACK replays index 1 on completion; ALL_TRACKS wraps to 0.
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(playlist.next(AdvanceReason.COMPLETED));
		assertEquals(1, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(playlist.next(AdvanceReason.COMPLETED));
		assertEquals(0, playlist.getCurrentIndex());
		// In shuffle from index 0, with two tracks, a manual next lands on index 1.
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.next(AdvanceReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
		boolean lastDrawn = false;
		// Index -1 means no current track. Up to 64 draws are made, stopping at the first draw of
		// index 1.
		for (int i = 0; i < 64 && !lastDrawn; i++) {
			playlist.setCurrentIndex(-1);
			playlist.next(AdvanceReason.MANUAL);
			lastDrawn = playlist.getCurrentIndex() == 1;
		}
		assertTrue("with no current track, shuffle can draw the last one", lastDrawn);
	}
}
