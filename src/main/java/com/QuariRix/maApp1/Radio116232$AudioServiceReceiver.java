/*
 * Turns AudioService broadcasts into updates of the Radio116232 screen. State changes switch the
 * play and pause buttons, the seek bar, the elapsed time and its blinking. Position updates move
 * the seek bar and the time, and text or error broadcasts set the track title. Nothing is done
 * unless the activity's playlist is the one the bound service holds, so broadcasts about other
 * playlists are dropped. The activity's fields and helpers are reached directly through radio,
 * which is fixed at construction.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** 
 * Receives state change and position updates as broadcast events from the AudioService.
 * 
 */
public class Radio116232$AudioServiceReceiver extends BroadcastReceiver {
    
    final Radio116232 radio;
    
    public Radio116232$AudioServiceReceiver(final Radio116232 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Every action below needs the service to be playing this activity's playlist;
        // isPlayingPlaylist is also false while no service is bound or no playlist exists.
        if (this.radio.isPlayingPlaylist()) {
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
                intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);

                // PlaybackState.valueOf needs the STATE extra to be the exact name of a constant;
                // an unknown name throws IllegalArgumentException and a missing extra throws
                // NullPointerException.
                switch (PlaybackState.valueOf(state)) {
                case Preparing:
                    
                    // Preparing takes the title from the service before the track plays, shows the
                    // pause button and rewinds the seek bar and the time to zero.
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }

                    this.radio.updatePlayPauseButtons(true);
                    radio.stopTimeBlinking();
                    
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setElapsedText("0:00");

                    break;

                case Stopped:

                    // resetSeekBar looks the seek bar up again when onStop has cleared it, so the
                    // rewind also works after a restart.
                    radio.resetSeekBar();

                    radio.updatePlayPauseButtons(false);
                    radio.stopTimeBlinking();

                    // Clear the now playing text when playback has stopped.
                    if ((radio.statusText != null) && 
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        // A title that already shows the no_track text is left alone; any other
                        // title, including an error message, is blanked.
                        radio.setTrackTitle("");
                    }

                    break;

                case Playing:
                    
                    // refreshNowPlaying sets the elapsed time and schedules the time ticker; it
                    // resets the title only when the cached title view was cleared.
                    radio.refreshNowPlaying();

                    radio.updatePlayPauseButtons(true);                    
                    radio.stopTimeBlinking();
                    
                    break;

                // Paused makes the current position display blink.
                case Paused:

                    radio.updatePlayPauseButtons(false);
                    radio.startTimeBlinking();
                    break;

                default:
                    break;
                }

                
                // Tell the list it needs to be redisplayed to clear or show the playing animation.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop clears it, but the elapsed text is still set
                // because setElapsedText finds its view again. Example: a SEEK_POSITION of 75000
                // becomes the bar's progress and is passed to TimeFormatter.format for the text.
                if (radio.seekBar != null) {
    	            int seek = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
    	            radio.seekBar.setProgress(seek);
    
    	            radio.setElapsedText(TimeFormatter.format(seek));
    	        } else {
    	            int seek = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
    	            radio.setElapsedText(TimeFormatter.format(seek));
    	        }
            } else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = 
                    intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
                
                // A null or empty text shows the no_track string. Otherwise, while the service is
                // stopped, the text is blanked unless the title already shows no_track, which
                // mirrors what the Stopped state does.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)) {
                        if ((radio.statusText != null) && 
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if (!"com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)
                    && "com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
                String errorMessage = 
                    intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }

	        }
        }
    }
}
