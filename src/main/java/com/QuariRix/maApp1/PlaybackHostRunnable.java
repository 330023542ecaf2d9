/*
 * When run, restarts the host's controller by calling stop and then start, in that order.
 */
package com.QuariRix.maApp1;

final class PlaybackHostRunnable implements Runnable {
    
    final PlaybackHost host;
    
    PlaybackHostRunnable(PlaybackHost host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        host.controller.stop();
        host.controller.start();
    }
}
