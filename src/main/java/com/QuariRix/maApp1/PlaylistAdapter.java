/*
 * Serves a list view from the Playlist it holds, where a row's position is the track's index and
 * also its id. setPlaylist swaps that playlist and redraws. Every recycled row has its title,
 * description and indicator set again, so it never keeps another track's text or indicator.
 */
package com.QuariRix.maApp1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of a playlist: its title (the uri when it has none), its description, and an
 * indicator on the current track. The row layout is the screen's audio_list_row_radioNNNNNN.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutRes;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until a playlist is set, the count is 0, so the list asks for no rows.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutRes, parent, false);
		AudioItem item = getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.row_title)).setText(
				(title != null && title.length() > 0) ? title : item.getUri());
		TextView description = (TextView) row.findViewById(R.id.row_description);
		String text = item.getDescription();
		description.setText(text);
		// A null or empty description is GONE and gives up its space, while the indicator uses
		// INVISIBLE, so its space stays in every row.
		description.setVisibility((text != null && text.length() > 0) ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.row_indicator).setVisibility(
				playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
