/*
 * Global mutable counters starting at zero, plus a switch that always reports false.
 */
package com.QuariRix.maApp1;

public final class PlaybackFlags {
    public static int maxRetries = 0;
    public static int retryCount = 0;

    public static boolean isEnabled() {
        return false;
    }
}
