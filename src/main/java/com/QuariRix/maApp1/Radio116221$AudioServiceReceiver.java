/*
 * Turns playback broadcasts from the audio service into changes on the radio activity's screen:
 * title text, play and pause buttons, seek bar, elapsed time and the fade timer on the time view.
 * Each broadcast is dropped unless the activity's playlist is the one the service is playing, so
 * playback from another screen leaves this one alone. The receiver reads and writes the activity's
 * package-level fields directly, such as seekBar, statusText and fadeController, and calls its
 * helpers setTrackTitle, setTimeText and updatePlayPauseButtons.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116221$AudioServiceReceiver extends BroadcastReceiver {
    final Radio116221 activity;

    public Radio116221$AudioServiceReceiver(Radio116221 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();

        // Every action, errors and position updates included, stops here when the service plays
        // another playlist; isPlayingThisPlaylist is also false while audioService or the
        // activity's playlist is null.
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }

        if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
            int playerType = intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
            // and NullPointerException when the STATE extra is missing, so the sender must always
            // put a state name.
            switch (PlaybackState.valueOf(stateStr)) {
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                activity.updatePlayPauseButtons(true);
                // Stopping the fade timer and forcing the time view visible undoes what the Paused
                // case starts, so the time shows steadily again; both fields must be set for
                // either step to run.
                if ((activity.fadeController != null) && (activity.timeCurrentView != null)) {
                    activity.fadeController.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setTimeText("0:00");
                break;
            case Paused:
                activity.updatePlayPauseButtons(false);
                // While paused the fade timer runs; the Preparing, Playing and Stopped cases each
                // stop it again.
                if (activity.fadeController != null) {
                    activity.fadeController.start();
                }
                break;
            case Playing:
                activity.updateNowPlayingUi();
                activity.updatePlayPauseButtons(true);
                if ((activity.fadeController != null) && (activity.timeCurrentView != null)) {
                    activity.fadeController.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                break;
            case Stopped:
                // Only this case looks the seek bar up again, because onStop sets the activity's
                // seekBar field to null.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setTimeText("0:00");
                activity.updatePlayPauseButtons(false);
                if ((activity.fadeController != null) && (activity.timeCurrentView != null)) {
                    activity.fadeController.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                // The title is blanked only when the current status differs from no_track, so a
                // shown no_track message survives the stop.
                if (activity.statusText != null) {
                    String notrack = activity.getString(R.string.no_track);
                    if (!activity.statusText.equals(notrack)) {
                        activity.setTrackTitle("");
                    }
                }
                break;
            default:
                break;
            }
			// Runs after every state change so the list rows redraw with the new playback state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
            // The same position value drives both the seek bar progress and the formatted time;
            // without a seek bar only the time text changes.
            if (activity.seekBar != null) {
                int pos = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(pos);
                activity.setTimeText(TimeFormatter.format(pos));
            } else {
                int pos = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(pos));
            }
        } else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String i = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes no_track. A non-empty text is blanked when the
            // service is already Stopped and the status is something other than no_track, matching
            // the Stopped case above.
            if ((i == null) || (i.length() == 0)) {
                i = activity.getString(R.string.no_track);
            } else if (activity.audioService != null) {
                PlaybackState state = activity.audioService.getState();
                if (state == PlaybackState.Stopped) {
                    if (activity.statusText != null) {
                        String before = activity.getString(R.string.no_track);
                        if (!activity.statusText.equals(before)) {
                            i = "";
                        }
                    }
                }
            }
            activity.setTrackTitle(i);
        } else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do.
        } else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
            // A missing message leaves the current title in place.
            String m = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
            if (m != null) {
                activity.setTrackTitle(m);
            }
        }
    }
}
