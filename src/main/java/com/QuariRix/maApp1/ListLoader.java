package com.QuariRix.maApp1;

/**
 * The type of Radio116220's listLoader field, which the screen only declares and its cache
 * connection sets to null.
 */
final class ListLoader
{
}
