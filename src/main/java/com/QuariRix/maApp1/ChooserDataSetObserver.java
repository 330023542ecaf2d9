/*
 * Forwards change and invalidation notices from an observed data set to view.b, calling the
 * superclass method first in each case.
 */
package com.QuariRix.maApp1;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataSetObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.view.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.view.b.notifyDataSetInvalidated();
    }
}
