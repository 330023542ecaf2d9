/*
 * Reacts to the playlist manager's broadcasts for the radio activity. After a load or an expansion
 * it makes the manager's current playlist the activity's playlist, forces repeat OFF, keeps the
 * playlist mode, syncs the playlist into the audio service and rebinds the list. A failed load
 * starts an expansion, whose result comes back here as PLAYLIST_EXPANDED. Both an expansion and an
 * ERROR_EXPANDING status hide the refresh spinner, while only the loaded case saves the playlist
 * and may restart the pause fade.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116221$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio116221 activity;

    public Radio116221$PlaylistManagerReceiver(Radio116221 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (Radio116221.BROADCAST_PLAYLIST_LOADED.equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is false when audioService is null or the service holds a
            // different playlist, and stays true when the service has no playlist yet.
            boolean samePlaylist = true;
            if ((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                samePlaylist = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement below, so the mode comes from the old GUI playlist when
            // there is one.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist guiPlaylist = Radio116221_PlaylistManager.getCurrentPlaylist();
            if (guiPlaylist != null) {
                activity.playlist = guiPlaylist;

                guiPlaylist.setRepeatMode(repeatMode);
                guiPlaylist.setPlaylistMode(playlistMode);

                // This already hands guiPlaylist to the service and refreshes it, after copying
                // the service's current index and state onto it.
                Radio116221.syncPlaybackPlaylist(activity, guiPlaylist);

                activity.updateListAdapter(activity.getListView());

                // Save the playlist.
                activity.savePlaylist();

                if (samePlaylist) {
                    // samePlaylist being true implies audioService is non-null, so no null check
                    // is needed here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlayingUi();
                // Restarts the fade timer that a Paused broadcast would start, for when the
                // service is already paused on this playlist while the list is rebuilt.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.fadeController != null) {
                        activity.fadeController.start();
                    }
                }
            }
        } else if (Radio116221.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
            activity.expandPlaylist();
        } else if (Radio116221.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
            boolean samePlaylist = true;
            if ((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                samePlaylist = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist guiPlaylist = Radio116221_PlaylistManager.getCurrentPlaylist();
            if (guiPlaylist != null) {
                activity.playlist = guiPlaylist;

                guiPlaylist.setRepeatMode(repeatMode);
                guiPlaylist.setPlaylistMode(playlistMode);

                Radio116221.syncPlaybackPlaylist(activity, guiPlaylist);

                activity.updateListAdapter(activity.getListView());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when the manager has no current playlist, so the spinner stops after every
            // expansion result.
            activity.hideRefreshProgress();
        } else if (Radio116221.BROADCAST_PLAYLIST_SAVED.equals(action)) {
            // Nothing to do.
        } else if (Radio116221.BROADCAST_ERROR.equals(action)) {
            String s = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus.valueOf(s);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
