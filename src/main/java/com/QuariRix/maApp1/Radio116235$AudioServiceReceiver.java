/*
 * Keeps the owning Radio116235 screen in step with broadcasts from the audio service. A state
 * change sets the play and pause buttons, the seek bar, the time text, the title and the timer. A
 * position broadcast moves the seek bar and the time text, and now-playing text and error
 * broadcasts set the title line. Every broadcast is dropped unless the screen's playlist is the
 * one the service is playing. The receiver keeps no state of its own; it reads and writes the
 * activity's package-visible fields and calls its helpers.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio116235$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop, so these field
	 * accesses only happen between those two calls.
	 */
	final Radio116235 activity;
	
	public Radio116235$AudioServiceReceiver(Radio116235 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingPlaylist requires a bound service whose playlist matches the screen's, so
		// broadcasts about any other playlist change nothing here.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
				String key = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
				intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
				PlaybackState state;
				// The extra must hold the exact name of a PlaybackState constant, because
				// Enum.valueOf throws IllegalArgumentException for a name that matches none.
				state = PlaybackState.valueOf(key);
				switch (state) {
				// Preparing takes the title from the service, shows the Pause button, and resets
				// the seek bar and time text to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The timer is stopped and the time view made visible only when both exist;
					// with no time view cached, the timer is left as it is.
					if (activity.hideControlsTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.hideControlsTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears the cached seek bar, so Stopped looks it up again before
					// resetting it.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.hideControlsTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.hideControlsTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked only when it shows something other than the no-track
					// text, so that placeholder stays on screen after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// updateNowPlaying rewrites the time text and, while the service plays, schedules
				// the position updater.
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.hideControlsTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.hideControlsTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Paused is the one state that starts the timer instead of stopping it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.hideControlsTimer != null) {
						activity.hideControlsTimer.start();
					}
					break;
				default:
					break;
				}
				// The rows are redrawn after every state change, including states that fall
				// through to default.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
				// The position defaults to 0 when the extra is missing. It sets the seek bar when
				// one is cached and always sets the formatted time text.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Real text becomes "" while the
				// service is stopped and the title is not the no-track text, matching the Stopped
				// branch above.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				}
				else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			}
			else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
