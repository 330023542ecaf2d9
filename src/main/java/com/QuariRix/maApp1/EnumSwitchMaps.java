/*
 * Holds three tables indexed by enum ordinal, each sized to its enum's constant count. Slots not
 * assigned stay 0. Each assignment has its own try, so a constant missing at run time only leaves
 * its slot at 0 through the swallowed NoSuchFieldError; the other slots are still filled.
 */
package com.QuariRix.maApp1;

// Maps the ordinals of enum constants to the case numbers used by switch
// statements on these enums.
final class EnumSwitchMaps
{
	/**
	 * The ErrorType table is sized from and indexed by PlaylistStatus; only ERROR_SAVING,
	 * ERROR_LOADING and ERROR_EXPANDING get nonzero cases, 1 to 3.
	 */
	static final int[] $SwitchMap$com$QuariRix$maApp1$ErrorType = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$QuariRix$maApp1$PlaybackState;
	static final int[] $SwitchMap$com$QuariRix$maApp1$RepeatMode;

	static
	{
		try
		{
			$SwitchMap$com$QuariRix$maApp1$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}

		// Field initializers and this block run in text order, so each table must be allocated
		// before its slots are written.
		$SwitchMap$com$QuariRix$maApp1$PlaybackState = new int[PlaybackState.values().length];

		try
		{
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			// Example: a switch on PlaybackState.Paused looks up Paused's ordinal here and takes
			// case 4.
			$SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}

		$SwitchMap$com$QuariRix$maApp1$RepeatMode = new int[RepeatMode.values().length];

		try
		{
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
