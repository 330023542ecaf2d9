package com.QuariRix.maApp1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection116228 implements ServiceConnection
{
	final Radio116228 radio;

	AudioServiceConnection116228(Radio116228 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
		// ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;

		// Update the list and button states based on the service state.

		radio.refreshPlaybackUi();

		if (radio.audioService != null)
		{
			// Restore the paused state when the service paused this playlist.

			if (radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			{
				radio.progressTimer.start();
			}

			if (radio.playlist != null && radio.audioService != null)
			{
				// The following code synchronizes the activity's playlist with
				// the playlist held by the service, but only in cases where the
				// service's playlist is a replacement of the current playlist.

				Playlist newList = radio.audioService.getPlaylist();

				// A missing or empty service playlist is treated as no playlist, so the activity's
				// playlist is given to the service instead.
				if (newList != null && newList.size() != 0)
				{
					// A non-empty service playlist that is not a replacement is left alone, and
					// the activity keeps its own list.
					if (radio.playlist.isSamePlaylist(newList))
					{
						radio.playlist = newList;
						radio.audioService.refresh();
						radio.audioService.setAutoPlay(Radio116228.autoPlay);

						PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

						if (adapter != null)
						{
							// The adapter gets the same list object now held in radio.playlist, so
							// the rows match it.
							adapter.setPlaylist(newList);
						}
					}
				}
				else
				{
					// The service has no playlist yet, so it gets the
					// activity's playlist.

					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
					radio.audioService.setAutoPlay(Radio116228.autoPlay);
				}

				// On the first load the list routine, after the two playlists have been reconciled,
				// decides whether the first track plays.
				if (radio.initialSync)
				{
					radio.updateListAdapter(radio.getListView());
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService still refers to the last service.
		radio.serviceConnected = false;
	}
}
