/*
 * Checks under Robolectric that the application's resources include ActionBarSherlock's strings,
 * reading its home-button description through the app context and expecting the English text.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsResourcesTest {
    @Test
    public void actionBarSherlockReadsItsOwnStrings() {
        assertEquals("Navigate home", RuntimeEnvironment.getApplication()
                .getString(com.actionbarsherlock.R.string.abs__action_bar_home_description));
    }
}
