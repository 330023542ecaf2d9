/*
 * Holds three static lookup tables that turn enum ordinals into small case numbers for switch
 * statements over PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by its enum's
 * values() count, so every slot starts at 0 and only the listed constants get a number from 1
 * upward. Each store sits in its own try block that swallows NoSuchFieldError, so a constant
 * missing at run time leaves its slot at 0 instead of failing class initialization.
 */
package com.QuariRix.maApp1;

final class Radio116226EnumSwitchMap
{

    /**
     * Despite its PlaylistResult name, this table is indexed by PlaylistStatus ordinals:
     * ERROR_SAVING maps to 1, ERROR_LOADING to 2, ERROR_EXPANDING to 3, and any other status to 0.
     */
    static final int $SwitchMap$com$QuariRix$maApp1$PlaylistResult[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$QuariRix$maApp1$PlaybackState[];
    static final int $SwitchMap$com$QuariRix$maApp1$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4; any other state keeps
        // 0.
        $SwitchMap$com$QuariRix$maApp1$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        // The order of assignment below fixes the numbers: OFF is 1, ONE_TRACK is 2 and ALL_TRACKS
        // is 3.
        $SwitchMap$com$QuariRix$maApp1$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
