/*
 * Lookup tables that turn enum ordinals into small case numbers starting at 1, so switch
 * statements can branch on PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by
 * its enum's values().length, and any constant not listed keeps the default 0. The static block
 * fills all three arrays when the class loads.
 */
package com.QuariRix.maApp1;

final class EnumSwitchMaps3 {
	/**
	 * Sized and indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
	 * ERROR_EXPANDING to 3.
	 */
	static final int[] $SwitchMap$com$QuariRix$maApp1$OperationResult = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$QuariRix$maApp1$PlaybackState;
	static final int[] $SwitchMap$com$QuariRix$maApp1$RepeatMode;
	
	static {
		try {
			// Each entry has its own try, so a constant missing at run time throws
			// NoSuchFieldError, which is swallowed; that slot stays 0 and the other entries are
			// still filled.
			$SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		
		// Allocated only here, after the first table is filled; for example, Preparing maps to 1
		// and Paused to 4.
		$SwitchMap$com$QuariRix$maApp1$PlaybackState = new int[PlaybackState.values().length];
		
		try {
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		
		// Lists OFF, ONE_TRACK and ALL_TRACKS as 1, 2 and 3; any other RepeatMode constant reads
		// 0.
		$SwitchMap$com$QuariRix$maApp1$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
