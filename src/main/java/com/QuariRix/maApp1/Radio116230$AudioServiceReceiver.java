package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// receiver for monitoring player activity status
public class Radio116230$AudioServiceReceiver extends BroadcastReceiver {
	
	// create named constants for broadcast intents
	public static final String ACTION_STATE_CHANGED = "com.QuariRix.maApp1.broadcast.STATE_CHANGED";
	/**
	 * Each action here is added to the filter built in onStart; broadcasts with other actions
	 * never reach onReceive.
	 */
	public static final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String ACTION_POSITION_CHANGED = "com.QuariRix.maApp1.broadcast.POSITION_CHANGED";
	public static final String ACTION_TRACK_CHANGED = "com.QuariRix.maApp1.broadcast.TRACK_CHANGED";
	public static final String ACTION_ERROR = "com.QuariRix.maApp1.broadcast.ERROR";
	
	// field holding reference to the hosting activity
	final Radio116230 activity;
	
	// implement class constructor by saving reference to activity
	public Radio116230$AudioServiceReceiver( Radio116230 activity ) {
		this.activity = activity;
	}
	
	// receive intent to do something
	@Override
	public void onReceive( Context context, Intent intent ) {
		// Everything is ignored unless the service is playing this activity's playlist, so
		// playback of another playlist never changes these controls.
		String action = intent.getAction();
		
		// only interested in messages if playing this playlist
		if (activity.isPlayingThisPlaylist()) {

			// audio service has changed state
			if (ACTION_STATE_CHANGED.equals(action)) {
				String stateName = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
				intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws for a missing or unknown state name.
				PlaybackState state = PlaybackState.valueOf(stateName);

				// update the controls to match the current state
				switch (state) {

				// buffering
				case Preparing:
					// Preparing already shows pause, with the seek bar and time reset to zero.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseVisibility(true);
					activity.stopTimeBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				// stopped playing
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseVisibility(false);
					activity.stopTimeBlinking();

					// clear the title unless it shows the "no track" text
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Stopped clears the title unless it already shows the no_track text.
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					activity.updateNowPlayingInfo();
					activity.updatePlayPauseVisibility(true);
					activity.stopTimeBlinking();
					break;

				case Paused:
					activity.updatePlayPauseVisibility(false);
					// Play is shown, and the time blinks until a later state stops it.
					activity.startTimeBlinking();
					break;
					
				default:
					break;
				}
				
				// refresh the list
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// The list is redrawn after every state change so row states follow the service.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			// audio service has changed position
			else if (ACTION_POSITION_CHANGED.equals(action)) {
				if (activity.seekBar != null) {
					
					// set new position
					int timeOffset = intent.getIntExtra(
						"com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
					// The same SEEK_POSITION value drives both the seek bar and the time text; a
					// missing extra means 0.
					activity.seekBar.setProgress( timeOffset );
					activity.setTimeText(TimeFormatter.format(timeOffset));
				}
				
				// no seekbar, only update the time
				else {
					int timeOffset = intent.getIntExtra(
							"com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(timeOffset));
				}
			}
			
			// the "Now playing" text has changed
			else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				String message = intent.getStringExtra(
						"com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
				
				// show "No track" message as needed
				final String noTrack = activity.getString(R.string.no_track);
				// Empty text shows no_track. While the service is stopped, new text blanks the
				// title, unless the title currently shows no_track, in which case the new text is
				// shown.
				if (message == null || message.length() == 0) {
					message = noTrack;
				}
				
				// clear the title while the service is stopped
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null &&
							!activity.statusText.equals(noTrack)) {
						message = "";
					}
				}
				activity.setTrackTitle(message);
			}
			else if (ACTION_ERROR.equals(action)) {
				String message = intent.getStringExtra(
						"com.QuariRix.maApp1.extra.ERROR_MESSAGE");
				
				// show the error as the track title
				if (message != null) {
					// Errors replace the title; a null message leaves the title as it is.
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
