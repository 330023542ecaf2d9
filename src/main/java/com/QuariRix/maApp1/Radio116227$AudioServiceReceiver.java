/*
 * Turns broadcasts from the audio service into updates on the owning Radio116227 screen, but only
 * while isPlaylistActive() reports that the service plays that screen's playlist. A state change
 * sets the title, play/pause buttons, seek bar, time text and blinking, then redraws the list.
 * Position, now-playing text and error broadcasts each update the time or the title. The receiver
 * keeps no state of its own and works only through the activity's fields and methods.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116227$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio116227 activity;

    public Radio116227$AudioServiceReceiver(Radio116227 radioListActivity116227)
    {
        activity = radioListActivity116227;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action picks the branch; an action not matched below changes nothing, and neither
        // does any action while isPlaylistActive() is false.
        String action = intent.getAction();

        // We don't make changes to the UI if this isn't our playlist.
        if (activity.isPlaylistActive())
        {
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action))
            {
                String playbackState = intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");

                // The state extra must hold the exact name of a PlaybackState constant: valueOf
                // throws IllegalArgumentException for an unknown name and NullPointerException
                // when the extra is missing.
                switch (PlaybackState.valueOf(playbackState))
                {
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();

                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);

                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // The title is cleared only when it shows something other than the
                        // no_track text, so that message stays on screen after a stop.
                        if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Playing:
                        // refreshPlaybackState pulls the title and position from the service and
                        // schedules the position updater while playing.
                        activity.refreshPlaybackState();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;

                    // Paused starts progressTicker, which stays running until a Preparing, Playing
                    // or Stopped broadcast calls stopTimeBlinking.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                }
                // The list is redrawn after every state broadcast, including a state with no case
                // above, so the rows are rebuilt from current data.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing position extra counts as 0. The seek bar is moved only while the
                    // activity still holds one, because onStop clears it, but the time text is set
                    // in both branches.
                    int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Otherwise, while the service
                // is stopped and the title shows anything but no_track, the title is blanked: text
                // "Song" arriving when Stopped with title "Song" gives "".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null
                    && activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no handling here.
            }
            else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action))
            {
                // An error broadcast without a message leaves the title unchanged.
                String message = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
