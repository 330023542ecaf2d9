package com.QuariRix.maApp1;

import android.database.DataSetObservable;

/**
 * The share chooser's model: the activities that take the share intent, ranked by their history.
 */
final class ResolverList extends DataSetObservable {
}
