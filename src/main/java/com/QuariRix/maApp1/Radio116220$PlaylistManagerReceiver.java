/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist. It is then installed in the activity with
 * repeat OFF and the activity's playlist mode, synced to the audio service and bound to the list.
 * A loaded playlist is also saved again and shown as now playing. A not-loaded result starts an
 * expansion through expandPlaylist, whose progress indicator is hidden again by PLAYLIST_EXPANDED
 * or by an ERROR carrying the ERROR_EXPANDING status.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116220$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * Activity whose playlist, list and service reference the handlers update; fixed at
     * construction.
     */
    final Radio116220 activity;

    public Radio116220$PlaylistManagerReceiver(Radio116220 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            //the service should take the new playlist if it has none or the same one
            boolean playlistPlaying = 
                (activity.audioService != null && 
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // playlistPlaying was computed against the old activity.playlist, and the mode read
            // here also comes from the old playlist, since getPlaylistMode consults
            // activity.playlist first; every newly installed playlist starts with repeat OFF.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // A null current playlist leaves the activity untouched.
            Playlist playlist = Radio116220_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist      = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncPlaylist hands the new playlist to the service and keeps the service's
                // current track selected. This happens before restoreListState binds the list,
                // which on a first load may start track 0.
                activity.syncPlaylist(activity.playlist);

                activity.restoreListState(activity.getListView());
                // Publishes activity.playlist as the manager's current playlist and asks for it to
                // be written back to the JSON file.
                activity.savePlaylist();

                // Done only when the service had no playlist or the old one, so a service busy
                // with another playlist keeps it.
                if (playlistPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();

                if (activity.audioService != null && 
                    activity.isPlayingPlaylist())
                {
                    PlaybackState state = activity.audioService.getState();

                    // a paused service makes the time blink
                    if (state == PlaybackState.Paused)
                        activity.startTimeBlinking();
                }
            }
        }
        else if ("com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A not-loaded result falls back to building the playlist from the resource arrays;
            // expandPlaylist also shows the progress indicator.
            activity.expandPlaylist();
        }
        else if ("com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same installation as PLAYLIST_LOADED but without savePlaylist or updateNowPlaying,
            // since the EXPAND request already asked the manager to save after expanding.
            boolean playlistPlaying = 
            (activity.audioService != null && 
            (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio116220_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist      = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncPlaylist(activity.playlist);

                activity.restoreListState(activity.getListView());
                if (playlistPlaying)
                {
                   activity.audioService.setPlaylist(activity.playlist);
                   activity.audioService.refresh();
                }
            }

            // Progress is hidden even when no playlist came back.
            activity.hideProgress();
        }
        else if ("com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {

        }
        else if ("com.QuariRix.maApp1.Radio116220.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = 
            intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");

            if (statusName != null)
            {
                // A status name that is not a PlaylistStatus constant makes valueOf throw; a
                // missing one was skipped just above.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch(status)
                {
                    // Only an expansion error clears the progress indicator; other statuses change
                    // nothing.
                    case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;

                    default:
                    break;
                }
            }
        }
    }
}
