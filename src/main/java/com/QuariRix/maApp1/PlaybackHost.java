package com.QuariRix.maApp1;

/**
 * Holds the timer that a PlaybackHostRunnable restarts.
 */
final class PlaybackHost {
	ProgressTimer controller;
}
