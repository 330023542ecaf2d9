/*
 * Plain enum of five constants with no fields or methods of its own.
 */
package com.QuariRix.maApp1;

public enum DeferredActionMode {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED,
    HANDLED_BY_SUBCLASS
}
