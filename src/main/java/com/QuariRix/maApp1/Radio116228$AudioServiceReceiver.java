package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receives Intents broadcast by the main audio service. */
public class Radio116228$AudioServiceReceiver extends BroadcastReceiver {

    /** The Activity this IntentReceiver is controlling. */
    final Radio116228 activity;

    /**
     * Required constructor for receiver; sets enclosing Activity as the one we control.
     *
     * @param activity The Activity we're controlling.
     */
    public Radio116228$AudioServiceReceiver(Radio116228 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // events are only handled while the service plays this activity's playlist
        if (activity.isPlayingCurrentPlaylist()) {
            // play state changed
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
                // get event status
                String playState =
                    intent
                        .getStringExtra("com.QuariRix.maApp1.extra.STATE");
                intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null extra or an unknown name, so STATE must carry the exact
                // name of a PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(playState);

                switch (state) {
                    case Stopped:
                        // update the UI
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // show time as rewound back to the start
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

                        // restart track timer and show current time
                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // clear current track title
                        if ((activity.statusText != null)
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        // pause the timer
                        if (activity.progressTimer != null) {
                        	activity.progressTimer.start();
                        }
                        break;

                    case Preparing: {
                        // update the UI
    					if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // show time as rewound back to the start
                        activity.setCurrentTime("0:00");

                        break;
                    }

                    case Playing:
                        // update the UI
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }

                // always notify adapter of state change
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // current track position changed
            else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
                // update seekbar position & time
                if (activity.seekBar != null) {
                    int progress =
                        intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);

                    activity.setCurrentTime(TimeFormatter.format(progress));
                }

                else {
                    int progress = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(progress));
                }
            }

            else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                    intent
                        .getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");

                // if no text, show "no track"
                if ((text == null) || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }

                // if the service is stopped and we're showing some other
                // message, clear it
                else if ((activity.audioService != null)
                    && (activity.audioService.getState() == PlaybackState.Stopped)
                    && (activity.statusText != null)
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }

                // update the UI
                activity.setTrackTitle(text);
            }

            else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            }

            // report audio play error
            else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
                // get error status message
                String statusText =
                    intent
                        .getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");

                // show status in track title
                if (statusText != null) {
                    activity.setTrackTitle(statusText);
                }
            }

        }
    }
}
