/*
 * Applies the results of Radio116227_PlaylistManager to the owning screen. After a load or an
 * expansion it takes the manager's current playlist, resets repeat to OFF, keeps the screen's
 * playlist mode, passes the list to the service through applyPlaylist and rebuilds the list view.
 * A failed load starts expandPlaylist(), whose result comes back here as PLAYLIST_EXPANDED or
 * ERROR. The expanded case always hides the action bar progress, and the error case hides it only
 * for ERROR_EXPANDING.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116227$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio116227 activity;

    public Radio116227$PlaylistManagerReceiver(Radio116227 musicListActivity116227)
    {
        activity = musicListActivity116227;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Radio116227 activity = this.activity;

        if ("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old one. It is true when the service has no playlist yet and false when
            // there is no service.
            boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Repeat goes back to OFF on every load, whatever setRepeatMode stored, while the
            // playlist mode is carried over from the current playlist or the service.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newList = Radio116227_PlaylistManager.getCurrentPlaylist();
            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio116227.applyPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the loaded path saves here, because the expand request already asks the
                // manager to save after expanding.
                activity.savePlaylist();
                if (sameList)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackState();
                // A paused service makes the time blink after the refresh above.
                if (activity.audioService != null && activity.isPlaylistActive()
                    && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startTimeBlinking();
                }
            }
        }
        // No saved playlist could be loaded; build it anew.
        else if ("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else if ("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newList = Radio116227_PlaylistManager.getCurrentPlaylist();
            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio116227.applyPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                if (sameList)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The progress indicator is hidden even when the manager has no current playlist.
            activity.hideProgressAction();
        }
        else if ("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do after saving.
        }
        else if ("com.QuariRix.maApp1.Radio116227.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws for a status that is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect, and other statuses are ignored.
                PlaylistStatus loadStatus = PlaylistStatus.valueOf(status);
                switch (loadStatus)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                }
            }
        }
    }
}
