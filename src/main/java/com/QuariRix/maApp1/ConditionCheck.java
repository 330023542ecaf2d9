/*
 * One-method callback that answers a yes-or-no test through check().
 */
package com.QuariRix.maApp1;

public interface ConditionCheck {
	boolean check();
}
