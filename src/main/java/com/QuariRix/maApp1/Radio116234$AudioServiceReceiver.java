/*
 * Turns audio service broadcasts into updates of the owning activity's now-playing area. State
 * changes reset or blink the position display and swap the play and pause buttons. Position
 * broadcasts move the seek bar and the time text, and title and error broadcasts replace the track
 * title. Each branch is skipped unless the service is playing the activity's own playlist. The
 * receiver reaches the activity only through its package-visible fields and helpers such as
 * setTrackTitle and updatePlayPauseButtons.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Audio service message receiver, updates the track title and optionally the play and pause
 * button icons.
 */
public class Radio116234$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The owning activity. The seek bar, ticker, time view, status text and service are all read
     * through its fields, and these may be null after onStop, which is why the checks below exist.
     */
    final Radio116234 activity;

    public Radio116234$AudioServiceReceiver(Radio116234 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the string comparisons below, because equals is called on
        // the literal, so such an intent is ignored.
        String action = intent.getAction();

        // We may get state changes from media players not in our playlist
        // Make sure that we are playing a track in this playlist before adjusting the UI
        if (activity.isPlayingThisPlaylist()) {
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
                // The player type extra is read with a default of 0, but the value is discarded
                // and has no effect on the handling.
                intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE",
                        0);

                // A missing state extra ends handling early, which also skips the list adapter
                // refresh at the end of this branch.
                if (state == null) {
                    return;
                }
                PlaybackState playbackState;
                try {
                    // valueOf needs the exact constant name, for example "Paused". A lowercase or
                    // unknown string throws and is dropped the same way as a missing one, again
                    // without redrawing the list.
                    playbackState = PlaybackState.valueOf(state);
                } catch (IllegalArgumentException e) {
                    return;
                }

                switch (playbackState) {
                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        // Stop blinking and show the position
                        if (activity.progressTicker != null) {
                            // The ticker stop and the reset to VISIBLE are both skipped when the
                            // time view has not been looked up yet.
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Only a status other than the no_track text is blanked, so a "no track"
                        // message set earlier stays on screen after a stop.
                        if (activity.statusText != null && !activity.statusText
                                .equals(activity.getString(R.string.no_track))) {
                            // Show empty string
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        // Blink the position while paused
                        if (activity.progressTicker != null) {
                            // Paused starts the ticker without checking the time view; the other
                            // three states stop it only when the view exists.
                            activity.progressTicker.start();
                        }
                        break;
                    case Preparing:
                        // The title comes from the service's now-playing text rather than from an
                        // extra, so it is left unchanged while the service is unbound.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        // Stop blinking and show the position
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Unlike Stopped, Preparing does not look the seek bar up again, so a
                        // cleared reference means only the time text is reset.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // Update the Player UI
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);

                        // Stop blinking and show the position
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Always update the list to show state changes
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // The adapter is redrawn for every state that parsed, including states that fall
                // into the default branch, so row icons follow playback.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
                // The same integer extra, defaulting to 0, drives both the seek bar progress and
                // the formatted time text. Without a seek bar only the text changes.
                if (activity.seekBar != null) {
                    // Pass on the position information
                    int seekPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION",
                            0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    // Pass on the time information
                    int seekPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION",
                            0);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // Audio service announcing title change
                String trackTitle = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
                // An empty or missing title becomes the no_track text. A real title is still
                // blanked when the service reports Stopped and the current status is something
                // other than no_track.
                if (trackTitle != null && trackTitle.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                        // Show empty string
                        trackTitle = "";
                    }
                } else {
                    trackTitle = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {

                // A null error message leaves the current title unchanged; any other message
                // replaces it as the title.
                String message = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
