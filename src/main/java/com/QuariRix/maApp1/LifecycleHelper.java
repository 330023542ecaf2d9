package com.QuariRix.maApp1;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * Fills the dashboard grid with one cell per screen title while the dashboard is shown.
 */
public class LifecycleHelper {
	private final GridView grid;

	public LifecycleHelper(Activity activity) {
		grid = (GridView) activity.findViewById(R.id.gridview);
	}

	public void resume(Activity activity) {
		if (grid.getAdapter() == null) {
			grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
					activity.getResources().getStringArray(R.array.activity_000_titles)));
		}
	}

	public void destroy() {
		grid.setAdapter(null);
	}
}
