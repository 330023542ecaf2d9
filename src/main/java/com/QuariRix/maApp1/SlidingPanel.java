/*
 * A LinearLayout panel that reads an animation duration from its XML attributes, defaulting to 300
 * ms, and loads the fade animation, with a listener bound to this panel.
 */
package com.QuariRix.maApp1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;

	Animation.AnimationListener animationListener =
			new PanelAnimationListener(SlidingPanel.this);

	private Animation animation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(
				attrs, Styleables.SlidingPanel, 0, 0);
		// Index 0 is the first attribute in Styleables.SlidingPanel; the current duration is used
		// as the fallback when that attribute is absent.
		duration = a.getInt(
				0, duration);
		// recycle returns the TypedArray to the system for reuse, so it must follow the last read.
		a.recycle();		
		
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String message = "SlidingPanel construct isOpen: " + isOpen;
	}
}
