package com.QuariRix.maApp1;

import android.widget.BaseAdapter;

/**
 * The chooser of the share provider; its adapter follows the data set of the chooser's model.
 */
final class ActivityChooserView {
	BaseAdapter b;
}
