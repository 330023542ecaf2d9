package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: it installs loaded or expanded playlists,
 * falls back to expanding when nothing was loaded, and stops the progress indicator on expansion
 * errors.
 */
public class Radio116228$PlaylistManagerReceiver extends BroadcastReceiver {

    /** The Activity this IntentReceiver is controlling. */
    final Radio116228 activity;

    /**
     * Required constructor for receiver; sets enclosing Activity as the one we control.
     *
     * @param activity The Activity we're controlling.
     */
    public Radio116228$PlaylistManagerReceiver(Radio116228 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // get the action associated with this event
        String action = intent.getAction();

        if ("com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // true if the service has no playlist or already uses this activity's playlist
            boolean isPlaying = false;

            if (activity.audioService != null) {
	            Playlist audioServicePlaylist =
	                activity.audioService.getPlaylist();
	            if ((audioServicePlaylist != null)
                    && !audioServicePlaylist
	                .isSamePlaylist(activity.playlist)) {
	                isPlaying = false;
	            }
	            else {
	                isPlaying = true;
                }
            }

            // read current playlist object from helper
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio116228_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                // Every loaded playlist gets repeat OFF and the activity's current playlist mode.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // hand the new playlist to the service
                activity.syncServicePlaylist(activity.playlist);

                // update list adapter
                activity.updateListAdapter(activity.getListView());

                // save new playlist to storage for any restarts
                activity.savePlaylist();

                if (isPlaying) {
                    // isPlaying is true only when audioService was non-null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // maybe update progress timer display
                activity.refreshPlaybackUi();

                if ((activity.audioService != null)
                    && activity.isPlayingCurrentPlaylist()
                    && (activity.audioService.getState() == PlaybackState.Paused)) {
                    // pause the timer
                    if (activity.progressTimer != null) {
                    	activity.progressTimer.start();
                    }
                }
            }
        }
        else if ("com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, the list is rebuilt from resources.
            activity.expandPlaylist();
        }
        else if ("com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do!
        }
        else if ("com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // true if the service has no playlist or already uses this activity's playlist
            boolean isPlaying = false;

            if (activity.audioService != null) {
                Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                if ((audioServicePlaylist != null)
                    && !audioServicePlaylist.isSamePlaylist(activity.playlist)) {
                    isPlaying = false;
                }
                else {
                    isPlaying = true;
                }
            }

            // read current playlist object from helper
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio116228_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // hand the new playlist to the service
                activity.syncServicePlaylist(activity.playlist);

                // update list adapter
                activity.updateListAdapter(activity.getListView());

                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when the manager returned no playlist.
            activity.hideProgress();
        }
        else if ("com.QuariRix.maApp1.Radio116228.PlaylistManager.broadcast.ERROR".equals(action)) {
            // get the playlist status if any
            String statusString =
                intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // convert to a playlist status object
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        // stop the progress indicator
                    	activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
