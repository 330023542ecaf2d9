/*
 * Lookup tables from an enum constant's ordinal to a 1-based case number, filled once in the
 * static initializer. The StorageError table covers three PlaylistStatus error constants,
 * PlayerState covers four PlaybackState constants and RepeatMode covers three RepeatMode
 * constants. A slot that stays 0 belongs to a constant with no case number.
 */
package com.QuariRix.maApp1;

final class EnumSwitchMaps2 {
    
    /**
     * Sized by PlaylistStatus.values().length, so every ordinal has a slot even for statuses that
     * get no number.
     */
    static final int $SwitchMap$com$QuariRix$maApp1$StorageError[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$QuariRix$maApp1$PlayerState[];
    static final int $SwitchMap$com$QuariRix$maApp1$RepeatMode[];

    static {
        // Each store is wrapped on its own. A constant absent from the enum at run time raises
        // NoSuchFieldError, which leaves only that slot at 0 and does not abort class
        // initialisation or the stores after it.
        try {
            $SwitchMap$com$QuariRix$maApp1$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // Example: PlaybackState.Playing maps to 3 wherever that constant sits in the enum's
        // declaration order.
        $SwitchMap$com$QuariRix$maApp1$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$QuariRix$maApp1$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$QuariRix$maApp1$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$QuariRix$maApp1$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
