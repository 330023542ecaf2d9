package com.QuariRix.maApp1;

/**
 * The settings of a dialog that a DialogPolicyBase decides on.
 */
public class DialogConfig {
}
