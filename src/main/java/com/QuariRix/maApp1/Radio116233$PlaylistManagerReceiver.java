/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * read from Radio116233_PlaylistManager's static current playlist, given repeat OFF and the
 * activity's playlist mode, synced to the audio service and shown in the list. A failed load
 * starts an expansion, and the end of an expansion, or an ERROR_EXPANDING status, hides the
 * refresh progress. The activity registers it in onStart and unregisters it in onStop.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116233$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio116233 activity;

   public Radio116233$PlaylistManagerReceiver(Radio116233 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean updateService = true;
      String action = intent.getAction();
      if("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // updateService stays true only when the service is set and either has no playlist or has
         // one matching the activity's old playlist, checked before that playlist is replaced
         // below; a service on another playlist is not switched by the setPlaylist call below.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         // A null result leaves the activity's playlist and the list as they were.
         Playlist newPlaylist = Radio116233_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            this.activity.playlist = newPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Radio116233.syncPlaylist(this.activity, this.activity.playlist);
            this.activity.updateListView(this.activity.getListView());
            // Saved after a load only; the expansion request already asks the manager to save
            // after expanding.
            this.activity.savePlaylist();
            // A true updateService implies audioService was non-null when it was computed.
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }

            this.activity.updatePlaybackUi();
            // A paused playback of this playlist restarts progressTimer after the reload.
            if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                  && this.activity.audioService.getState() == PlaybackState.Paused) {
               this.activity.startTimeBlinking();
            }
         }
      } else if("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         this.activity.expandPlaylist();
      } else if("com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist newPlaylist = Radio116233_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            this.activity.playlist = newPlaylist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Radio116233.syncPlaylist(this.activity, this.activity.playlist);
            this.activity.updateListView(this.activity.getListView());
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
         }

         // Progress is hidden even when no expanded playlist came back.
         this.activity.hideProgress();
      } else if(!"com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.QuariRix.maApp1.Radio116233.PlaylistManager.broadcast.ERROR".equals(action)) {
         String status = intent.getStringExtra("com.QuariRix.maApp1.PlaylistManager.extra.STATUS");
         if(status != null) {
            // valueOf throws if the status names no PlaylistStatus constant; ERROR_EXPANDING is
            // the only status with an effect.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch(playlistStatus) {
            case ERROR_EXPANDING:
               this.activity.hideProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
