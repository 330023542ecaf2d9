/*
 * Turns the audio service's playback broadcasts into updates of the radio activity's play/pause
 * buttons, title, time and list. A broadcast is dropped unless the service is playing this
 * activity's playlist. Otherwise the intent action picks the branch: state changes switch the
 * buttons, time blinking and seek bar, position changes rewrite the time, and text changes and
 * errors rewrite the title. All UI work goes through the activity's package-level static helpers.
 * The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116223$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio116223 radio;

	public Radio116223$AudioServiceReceiver(Radio116223 r116223)
	{
		super();
		radio = r116223;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// This check runs before the action is read, so errors and text changes are also ignored
		// while the service is unbound or busy with another playlist.
		if (!radio.isPlayingThisPlaylist())
			return;
		if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action))
		{
			String playbackStateName = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
			intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for a state name it does not know and
			// NullPointerException when the STATE extra is missing.
			switch (PlaybackState.valueOf(playbackStateName))
			{
			case Preparing:
				if (radio.audioService != null)
					Radio116223.showTrackTitle(radio, radio.audioService.getNowPlayingText());
				// Passing true shows pause instead of play, because the track is about to start.
				Radio116223.showPlayPauseButtons(radio, true);
				Radio116223.stopTimeBlinking(radio);
				if (radio.seekBar != null)
					radio.seekBar.setProgress(0);
				Radio116223.showTime(radio, "0:00");
				break;
			case Stopped:
				Radio116223.resetSeekBar(radio);
				Radio116223.showPlayPauseButtons(radio, false);
				Radio116223.stopTimeBlinking(radio);
				// A no_track message is left in place; any other title is cleared once playback
				// stops.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					Radio116223.showTrackTitle(radio, "");
				break;
			case Playing:
				radio.refreshNowPlaying();
				Radio116223.showPlayPauseButtons(radio, true);
				Radio116223.stopTimeBlinking(radio);
				break;
			case Paused:
				Radio116223.showPlayPauseButtons(radio, false);
				// The progress timer makes the time blink while playback is paused.
				Radio116223.startTimeBlinking(radio);
				break;
			default:
				break;
			}
			// Rows are redrawn after every state change so the list can show the new state.
			BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		} else
		if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action))
		{
			if (radio.seekBar != null)
			{
				int j = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(j);
				Radio116223.showTime(radio, Radio116223.formatTime(j));
			} else
			{
				int k = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
				Radio116223.showTime(radio, Radio116223.formatTime(k));
			}
		} else
		if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String s = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
			// An empty text becomes no_track. A real text is blanked while the service is stopped,
			// unless the title already shows no_track.
			if (s == null || s.length() == 0)
				s = radio.getString(R.string.no_track);
			else
			if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
				s = "";
			Radio116223.showTrackTitle(radio, s);
		} else
		if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action))
		{
		} else
		if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action))
		{
			String s1 = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title as it is.
			if (s1 != null)
				Radio116223.showTrackTitle(radio, s1);
		}
	}
}
