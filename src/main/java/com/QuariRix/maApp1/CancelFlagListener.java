/*
 * Dialog cancel listener for Radio116231 that only clears showingTrackInfo, so the track info
 * dialog no longer counts as open.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener {
    
    final Radio116231 radio;
    
    CancelFlagListener(Radio116231 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
