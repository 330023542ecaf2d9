package com.QuariRix.maApp1;

import android.content.Context;

/**
 * Gives the fully qualified class names of the screens a dashboard opens.
 */
public interface ClassNamesProvider {
	String[] getClassNamesArray(Context context);
}
