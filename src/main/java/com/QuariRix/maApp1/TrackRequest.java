package com.QuariRix.maApp1;

/**
 * The type of Radio116221's trackRequest field, which the screen only declares and its cache
 * connection sets to null.
 */
final class TrackRequest
{
}
