/*
 * Receives an animation's start, end and repeat callbacks and keeps the SlidingPanel it was made
 * for; none of the three callbacks changes that panel.
 */
package com.QuariRix.maApp1;

import android.view.animation.Animation;

/**
 * Listens to a SlidingPanel's animation.
 */
class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
