/*
 * Turns playback broadcasts from the audio service into updates of the controls of the Radio116231
 * Activity passed to the constructor. The Activity registers this receiver in onStart and
 * unregisters it in onStop, so it only acts while the Activity is started. Each broadcast is
 * dispatched on its action. State changes switch the play and pause buttons, the blinking elapsed
 * time and the list rows. Position changes move the seek bar and the time text, and text changes
 * and errors set the now-playing line.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Radio116231 radio;
	
	public AudioServiceReceiver(Radio116231 _radio) {
		radio = _radio;
	}
	
	/**
	 * Maps the state extra to a PlaybackState. A missing or unknown name gives null, so onReceive
	 * drops the broadcast instead of letting valueOf throw IllegalArgumentException.
	 */
	private static PlaybackState parseState(String stateName) {
		if(stateName == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateName);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts are only handled while this Activity's playlist is the
		// one being played.
		if(!radio.isPlayingPlaylist()) {
			return;
		}
		
		if("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
			
			intent.getIntExtra(
					"com.QuariRix.maApp1.extra.PLAYER_TYPE",
					0);
			
			PlaybackState state = parseState(stateName);
			if(state == null) {
				return;
			}
			
			switch(state) {
			// Preparing counts as playing for the buttons, and it restarts the seek bar and
			// elapsed text at zero before any position broadcast for the new track arrives.
			case Preparing:
				if(radio.audioService != null) {
					radio.setNowPlayingText(radio.audioService.getNowPlayingText());
				}
				radio.updatePlayPauseButtons(true);
				radio.stopBlinking();
				
			    if(radio.seekBar != null) {
					radio.seekBar.setProgress(0);
			    }
			    radio.setElapsedText("0:00");
			    
			    break;
			// Stopped clears the now-playing line only when it shows something other than the
			// no-track string. That placeholder therefore stays visible, and a null statusText
			// skips the clearing.
			case Stopped:
				radio.resetProgress();
				radio.updatePlayPauseButtons(false);
				radio.stopBlinking();
				
				if(radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					radio.setNowPlayingText("");
				}
				
				break;
			case Playing:
				radio.refreshPlaybackUi();
				radio.updatePlayPauseButtons(true);
				radio.stopBlinking();
				break;
			// Paused is the only state that shows the play button and starts the elapsed time
			// blinking through startBlinking; the other three states stop the blinking.
			case Paused:
				radio.updatePlayPauseButtons(false);
				radio.startBlinking();
				
				break;
			default:
				break;
			}
			
			// The rows are redrawn after every recognised state so each row can reflect the new
			// state. An unknown state never gets here, because it returned earlier.
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action)) {
			// Both branches set the elapsed text from the position extra, which defaults to 0 and
			// is passed to TimeFormatter. Only the seek bar update depends on the bar having been
			// found.
			if(radio.seekBar != null) {
				int newPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(newPosition);
				radio.setElapsedText(
						TimeFormatter.format(newPosition));
			} else {
				int newPosition = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
				
				radio.setElapsedText(
						TimeFormatter.format(newPosition));
			}
		} else if("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String textToShow = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
			
			if(textToShow != null && textToShow.length() != 0) {
				// Don't show the new text while the service is stopped and
				// another text is being shown.
				if(radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					textToShow = "";
				}
			} else {
				// A missing or empty text extra shows the no-track string instead of a blank line.
				textToShow = radio.getString(R.string.no_track);
			}
			
			radio.setNowPlayingText(textToShow);
		} else if(!"com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action)
				&& "com.QuariRix.maApp1.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
			if(errorMessage != null) {
				radio.setNowPlayingText(errorMessage);
			}
		}
	}
}
