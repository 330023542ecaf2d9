package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts (loaded, not loaded, expanded, error) and updates the
 * activity's playlist and list view.
 */
public class Radio116234$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio116234 activity;

    public Radio116234$PlaylistManagerReceiver(Radio116234 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares the service with the
            // previous playlist. A service with no playlist also counts.
            boolean playingThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                            .getPlaylist().isSamePlaylist(
                                    activity.playlist
                            ));

            // Reset the modes
            RepeatMode repeatMode = RepeatMode.OFF;
            // The repeat mode is reset to OFF, while the playlist mode follows getPlaylistMode.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio116234_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // Replaces the activity's playlist, then updates the service, list and saved file
                // in that order.
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // See if we are changing the current playlist
                activity.updateServicePlaylist(activity.playlist);

                // Set up the list; a bookmarked position for this track list may be used.
                activity.bindListAdapter(activity.getListView());

                // Save the new playlist
                activity.savePlaylist();

                // The service is updated again when it held the previous playlist.
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlayingUi();

                // Blink the position if playback of this playlist is paused
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Start the expansion, when that's done the playlist is loaded again
            activity.expandPlaylist();
        } else if ("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Handled like PLAYLIST_LOADED, except no save is started, since expansion was
            // requested with SAVE_AFTER_EXPANDING.
            boolean playingThisPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                            .getPlaylist().isSamePlaylist(
                                    activity.playlist
                            ));

            // Reset the modes
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio116234_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // See if we are changing the current playlist
                activity.updateServicePlaylist(activity.playlist);

                // Set up the list; a bookmarked position for this track list may be used.
                activity.bindListAdapter(activity.getListView());
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist was delivered.
            activity.hideRefreshProgress();
        } else if ("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.QuariRix.maApp1.Radio116234.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status arrives as a PlaylistStatus name; unknown names are ignored.
            String message = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            if (message != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(message);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    case ERROR_EXPANDING:
                        // Hide progress indicator
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
