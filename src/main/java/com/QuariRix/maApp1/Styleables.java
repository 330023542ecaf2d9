package com.QuariRix.maApp1;

/**
 * The attribute sets the app's custom views read.
 */
final class Styleables {
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
