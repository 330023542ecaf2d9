/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls: the play and
 * pause buttons, the blinking time, the seek bar, the elapsed time and the track title. The
 * activity registers it in onStart and unregisters it in onStop. It works through the activity's
 * package-visible fields and setters, so it reads whatever audioService, seekBar and statusText
 * hold at that moment. Nothing happens unless the service's playlist is the same playlist as the
 * activity's, which is what isPlayingPlaylist tests.
 */
package com.QuariRix.maApp1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio116220$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Owner of all the views and the service reference touched in onReceive; fixed at
     * construction.
     */
    final Radio116220 activity;

    public Radio116220$AudioServiceReceiver(Radio116220 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An action outside the five matched below fails every test and changes nothing.
        String action = intent.getAction();
        //only broadcasts about this activity's playlist are handled
        if (activity.isPlayingPlaylist())
        {
            if ("com.QuariRix.maApp1.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = 
                    intent.getStringExtra("com.QuariRix.maApp1.extra.STATE");
                int  playerType = 
                    intent.getIntExtra("com.QuariRix.maApp1.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, because a missing or unknown
                // name makes valueOf throw before any view is touched.
                switch(PlaybackState.valueOf(stateName))
                {
                    // Preparing shows the service's now-playing text, the pause button and a
                    // steady time, with the seek bar and the time back at the start.
                    case Preparing:
                                 if (activity.audioService != null)
                                 {
                                     activity.setTrackTitle(
                                             activity.audioService.getNowPlayingText());
                                 }
                                 // Passing true here shows the pause button, because
                                 // isPlayingPlaylist already held at the top.
                                 activity.updatePlayPauseButtons(true);
                                 activity.stopTimeBlinking();

                                 // Only a seek bar the activity has already cached is reset here,
                                 // while resetSeekBar in the Stopped branch also looks it up.
                                 if (activity.seekBar != null)
                                     activity.seekBar.setProgress(0);

                                 activity.setCurrentTime("0:00");
                                 break;

                    case Stopped:
                                 activity.resetSeekBar();
                                 activity.updatePlayPauseButtons(false);
                                 activity.stopTimeBlinking();
                                 // The title is blanked unless statusText is null or shows the
                                 // no_track text, so a no-track message survives a stop while a
                                 // track name does not.
                                 if (activity.statusText != null &&
                                     !activity.statusText.equals(
                                           activity.getString(R.string.no_track)))
                                 {
                                     activity.setTrackTitle("");
                                 }
                                 break;
                    case Playing:
                                    // updateNowPlaying refreshes the time and, while the service
                                    // plays, schedules the position updater one second later.
                                    activity.updateNowPlaying();
                                    activity.updatePlayPauseButtons(true);
                                    activity.stopTimeBlinking();
                                 break;

                    case Paused:
                                 activity.updatePlayPauseButtons(false);
                                 // Paused keeps the play button visible and starts the timer that
                                 // makes the time blink until a later state stops it.
                                 activity.startTimeBlinking();
                                 break;
                    default:
                                 break;
                }

                // The list rows are redrawn after any STATE_CHANGED broadcast, including states
                // the switch ignores.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.QuariRix.maApp1.broadcast.POSITION_CHANGED".equals(action))
            {
                // A missing SEEK_POSITION extra counts as 0, and the time text is updated whether
                // or not a seek bar is cached.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.QuariRix.maApp1.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.QuariRix.maApp1.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = 
                    intent.getStringExtra("com.QuariRix.maApp1.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Real text becomes an empty
                // title while the service is stopped and the title is not already no_track.
                // Example: the service is stopped, the title shows one track and the incoming text
                // names another, so the title ends up blank.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null &&
                         activity.audioService.getState() == PlaybackState.Stopped &&
                         activity.statusText != null &&
                         !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.QuariRix.maApp1.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.QuariRix.maApp1.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
