package com.QuariRix.maApp1;

/**
 * Why a playlist moves on: MANUAL for the next button, COMPLETED when the player finished a track.
 */
public enum AdvanceReason {
	MANUAL, COMPLETED
}
