package com.QuariRix.maApp1;

import android.graphics.Color;

public class ColorParser {
	/** The color of "#RRGGBB" or "#AARRGGBB" (or a color name); IllegalArgumentException on anything else. */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
