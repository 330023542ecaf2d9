/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls, working
 * through the activity's package-visible fields and methods. The activity creates it in onStart,
 * passing itself, and registers it for the state, position, now-playing text, track-change and
 * error actions; onStop unregisters it. onReceive drops every broadcast unless the service holds
 * this activity's playlist, so playback of another playlist, or a service that isn't set yet,
 * leaves this screen as it is.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116233$AudioServiceReceiver extends BroadcastReceiver {
   final Radio116233 activity;

   public Radio116233$AudioServiceReceiver(Radio116233 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.activity.isPlayingThisPlaylist()) {
         if("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
            intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
            // valueOf needs the STATE extra to name a PlaybackState constant exactly; a missing
            // extra or an unknown name throws here.
            switch(PlaybackState.valueOf(state)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               // Preparing already counts as playing for the buttons, so pause shows while the
               // track loads, and the seek bar and time label restart at zero.
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlinking();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTime("0:00");
               break;
            case Stopped:
               this.activity.resetSeekBar();
               this.activity.updatePlayPauseButtons(false);
               this.activity.stopTimeBlinking();
               // A stop clears the title unless it already shows the no-track text, so that
               // message stays visible after a stop.
               if(this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.updatePlaybackUi();
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlinking();
               break;
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               this.activity.startTimeBlinking();
               break;
            default:
               break;
            }

            // Every state change, including states without a case above, ends by asking the list
            // adapter to redraw its rows.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // SEEK_POSITION defaults to 0 when absent; the time label follows the position
               // whether or not the seek bar has been found.
               int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            }
         } else if("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
            // A non-empty text is replaced by "" while the service is stopped and the title
            // doesn't show the no-track text; a null or empty text becomes the no-track string
            // instead.
            if(text != null && text.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                     && this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
         } else if(!"com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)
               && "com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
            if(message != null) {
               this.activity.setTrackTitle(message);
            }
         }
      }
   }
}
