/*
 * Button listener for Radio116230 dialogs. Whichever button is pressed, it only clears
 * showingTrackInfo, so the info dialog is no longer marked as showing.
 */
package com.QuariRix.maApp1;

import android.content.DialogInterface;

final class DismissClearFlagListener implements android.content.DialogInterface.OnClickListener {

    final Radio116230 radio;
    
    DismissClearFlagListener(Radio116230 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
