/*
 * Builds three lookup tables once, when the class loads, each turning an enum constant's ordinal
 * into a case number from 1 upward, so a switch can branch on a status, a playback state or a
 * repeat mode. Each table is as long as its enum's values() array, so every ordinal is a valid
 * index, and any slot not assigned stays 0, which matches no case. Each store sits in its own try
 * block, so a NoSuchFieldError for one missing constant leaves only that slot at 0 and the rest of
 * the table is still filled.
 */
package com.QuariRix.maApp1;

final class ErrorAndStateSwitchMap
{
    /**
     * Despite its name, this table is sized and indexed by PlaylistStatus constants: ERROR_SAVING
     * gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3, and every other status reads 0.
     */
    static final int $SwitchMap$com$QuariRix$maApp1$OperationResult[];
    static final int $SwitchMap$com$QuariRix$maApp1$PlaybackState[];
    static final int $SwitchMap$com$QuariRix$maApp1$RepeatMode[];

    static 
    {
        $SwitchMap$com$QuariRix$maApp1$OperationResult = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$OperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Playback states map as Preparing 1, Stopped 2, Playing 3 and Paused 4. Any state not
        // listed reads 0.
        $SwitchMap$com$QuariRix$maApp1$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$QuariRix$maApp1$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
