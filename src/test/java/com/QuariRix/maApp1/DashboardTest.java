/*
 * Robolectric tests of the launcher and settings screens. Each dashboard test first checks that
 * the package's launcher activity is Dashboard_000, then drives its grid, options menu or default
 * menu items and checks which activity intent comes out. The settings test builds
 * PodcastPreferences on its own and checks that the play-mode list's summary and
 * PodcastPreferences.getDefaultPlayMode both follow a changed value.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Dashboard_000 launch() {
        // Resolves the launcher with the same MAIN/LAUNCHER intent a home screen sends, so the
        // test fails if the manifest's launcher entry stops naming Dashboard_000. Only the first
        // match is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.QuariRix.maApp1");
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(Dashboard_000.class.getName(), launcher);
        // setup() takes the activity through create, start and resume, so the grid and menus exist
        // when it returns.
        return Robolectric.buildActivity(Dashboard_000.class, main).setup().get();
    }

    @Test
    public void gridShowsOneCellPerTitleAndATapStartsThatScreen() {
        Dashboard_000 dashboard = launch();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        // The title array is pinned at 14 entries, one per screen, and the grid must show one cell
        // per title.
        assertEquals(14, titles.length);
        assertEquals(titles.length, grid.getAdapter().getCount());
        assertEquals(titles[3], grid.getAdapter().getItem(3));

        // The item is clicked with a null view and an id equal to the position, so the click
        // listener must not depend on the view.
        grid.performItemClick(null, 3, 3);
        // getNextStartedActivity returns the intent that the click recorded; the activity is not
        // actually started.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.QuariRix.maApp1.Radio116225", started.getComponent().getClassName());
    }

    @Test
    public void shareItemHoldsTheShareIntent() throws Exception {
        Dashboard_000 dashboard = launch();
        // A fresh MenuBuilder stands in for the action bar's menu, so onCreateOptionsMenu can be
        // called directly.
        MenuBuilder menu = new MenuBuilder(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);

        // ActivityChooserModel's get and getIntent are reached by reflection with access checks
        // turned off. The model registered under share_history.xml must already hold a SEND
        // intent, so this file name has to match the history file the dashboard gives its
        // provider.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to maApp1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void defaultMenuOpensSettingsAndGoesHome() {
        Dashboard_000 dashboard = launch();
        shadowOf(dashboard).clickMenuItem(R.id.settings);
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Home returns to the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so activities above it in
        // the task are dropped instead of a new dashboard being stacked on top.
        shadowOf(dashboard).clickMenuItem(R.id.home);
        Intent home = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void settingsShowTheChosenPlayModeAndFollowAChange() {
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
        // With no stored value, the summary reads "Stream" and the default mode is STREAM.
        assertEquals("Stream", playMode.getSummary());
        assertEquals(PlaybackSource.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));

        playMode.setValue("DOWNLOAD");
        // The summary is compared through toString because getSummary returns a CharSequence.
        // Setting the value must also change what getDefaultPlayMode reads.
        assertEquals("Download", playMode.getSummary().toString());
        assertEquals(PlaybackSource.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(prefs));
    }
}
