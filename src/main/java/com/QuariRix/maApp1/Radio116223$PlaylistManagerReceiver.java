/*
 * Applies the playlist manager service's results to the radio activity. The manager hands over a
 * playlist through its static current playlist, not through the intent, so a loaded or expanded
 * playlist is read from there. It gets repeat mode OFF and the activity's playback mode, is pushed
 * into the audio service and is shown in the list. A failed load falls back to expanding from
 * resources, and expansion success or ERROR_EXPANDING ends the refresh spinner. A loaded playlist
 * is saved back; an expanded one is not saved here.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116223$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Radio116223 radio;

	public Radio116223$PlaylistManagerReceiver(Radio116223 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before radio.playlist is replaced, so it compares the service
			// against the old playlist. It is also true when the service has no playlist yet.
			boolean playingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = Radio116223.getRepeatMode();
			// Read from the old playlist first, so the shuffle setting carries over to the new
			// one.
			PlaylistMode playbackMode = radio.getPlaybackMode();
			Playlist loadedPlaylist = Radio116223_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playbackMode);
				Radio116223.syncServicePlaylist(radio, radio.playlist);
				Radio116223.showPlaylist(radio, radio.getListView());
				radio.savePlaylist();
				if (playingThisPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.refreshNowPlaying();
				// Blinking restarts when the reloaded playlist is the one paused in the service.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
					Radio116223.startTimeBlinking(radio);
			}
		} else if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			radio.expandPlaylist();
		} else
		if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playingThisPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = Radio116223.getRepeatMode();
			PlaylistMode playbackMode = radio.getPlaybackMode();
			Playlist loadedPlaylist = Radio116223_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playbackMode);
				Radio116223.syncServicePlaylist(radio, radio.playlist);
				Radio116223.showPlaylist(radio, radio.getListView());
				if (playingThisPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshSpinner();

		} else
		if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		} else
		if ("com.QuariRix.maApp1.Radio116223.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
				case ERROR_EXPANDING:
					radio.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
