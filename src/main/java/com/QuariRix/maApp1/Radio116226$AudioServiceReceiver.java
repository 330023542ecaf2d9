/*
 * Mirrors the audio service's playback broadcasts onto the owning list screen: play/pause button
 * visibility, seek bar and elapsed-time text, track title and list rows. Every action is ignored
 * unless the screen's playlist is the one the service currently holds, so broadcasts about another
 * list never change this screen. The receiver reads and writes the activity's package-private
 * fields (progressTimer, seekBar, timeCurrentView, statusText, audioService) directly. The
 * activity registers it in onStart and unregisters it in onStop, so it only runs while those
 * fields belong to a started screen.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116226$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116226 activity;

    public Radio116226$AudioServiceReceiver(final Radio116226 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlaylistActive is false while the service is unbound (audioService null), before a
        // playlist exists, or while the service holds a different list, so every broadcast in
        // those states is dropped.
        if (activity.isPlaylistActive()) {
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
                final int type = intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);

                // Enum.valueOf needs the exact constant name; a null or unknown STATE extra throws
                // here, so the sender must always supply a PlaybackState name.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        // Only the Paused branch starts the progress timer; every other state
                        // stops it and forces the elapsed-time view back to visible, so whatever
                        // the timer did to that view during a pause is undone.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        // The seek bar is cleared in onStop, so it is looked up again here before
                        // being reset to the start.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);

                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // A title is blanked after stopping, but the "no track" placeholder is
                        // kept so an empty list still shows it.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        
                        break;
                        
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                        
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                }

                // This runs after every state, including ones the switch does not list, so row
                // views are always redrawn against the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same position, defaulting to 0 when the extra is
                // missing; only the seek bar update needs the bar, which is null after onStop
                // until the Stopped case looks it up again.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");

                // A missing or empty text falls back to the "no track" placeholder string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState playbackState = activity.audioService.getState();
                    
                    // While the service is stopped, a real title is blanked rather than shown,
                    // matching what the Stopped state branch does, so a stale title does not
                    // reappear after playback ends.
                    if (playbackState == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }

                activity.setTrackTitle(text);
            } else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
                // A null message leaves the current title untouched.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
