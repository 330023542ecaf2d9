package com.QuariRix.maApp1;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up a feature flag of the app: the boolean resource of that name, false when there is none.
 */
public class ThemeHelper {
	public ThemeHelper() {
	}

	public boolean lookup(Context context, String key) {
		Resources res = context.getResources();
		int id = res.getIdentifier(key, "bool", context.getPackageName());
		return id != 0 && res.getBoolean(id);
	}
}
