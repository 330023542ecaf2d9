/*
 * Dialog policy that refuses everything. Both show checks and canShowIn return false, and it is
 * not cancelable. Its layout and title ids are 0, which Android never assigns to a real resource.
 */
package com.QuariRix.maApp1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpDialogPolicy extends DialogPolicyBase {
    public NoOpDialogPolicy() {
    }

    @Override
    public boolean canShow(Activity activity) {
        return false;
    }

    @Override
    public boolean canShowInGroup(Activity activity, ViewGroup container, DialogConfig config) {
        return false;
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected boolean canShowIn(Activity activity, View view) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}
