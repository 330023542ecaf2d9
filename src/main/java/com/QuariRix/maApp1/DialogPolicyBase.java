package com.QuariRix.maApp1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Decides whether a dialog is shown, and with which layout and title.
 */
public abstract class DialogPolicyBase {
	public DialogPolicyBase() {
	}

	public abstract boolean canShow(Activity activity);

	public abstract boolean canShowInGroup(Activity activity, ViewGroup container, DialogConfig config);

	protected abstract boolean isCancelable();

	protected abstract boolean canShowIn(Activity activity, View view);

	protected abstract int getLayoutId();

	protected abstract int getTitleId();
}
