/*
 * Declares a callback that receives two lists together through onRanking.
 */
package com.QuariRix.maApp1;

import java.util.List;

public interface RankingCallback
{
    void onRanking(List first, List second);
}
