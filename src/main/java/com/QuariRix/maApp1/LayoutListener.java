package com.QuariRix.maApp1;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Once the dashboard grid is laid out, shows the cell at the dashboard's list index.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final Dashboard_000 dashboard;

	public LayoutListener(Dashboard_000 dashboard) {
		this.dashboard = dashboard;
	}

	@Override
	public void onGlobalLayout() {
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		grid.setSelection(dashboard.listIndex);
	}
}
