/*
 * A manual driver rather than an assertion test. It builds an AppHost, opens the launcher activity
 * through it and prints the dashboard's view tree. Then, for each grid cell (or only the cell
 * given by the cell system property), it taps the cell, opens the started screen as a
 * ListActivity, prints it, taps the first row, runs the host and prints the now-playing title with
 * the playback state. show idles the main looper before printing, and print walks the view tree
 * recursively. host.close sits in a finally block, so the host is released even when a step
 * throws.
 */
package com.QuariRix.maApp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric, with AppHost playing the Android host, and
 * prints what the screens show. Run: mvn -q test -Dtest=LaunchApp [-Dcell=N]. It opens each dashboard
 * cell's screen in turn (only cell N, counted from 0, when given), shows its list, taps its first row
 * and prints the now-playing line.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(host.app.getPackageName());
            ResolveInfo launcher = host.app.getPackageManager().queryIntentActivities(main, 0).get(0);
            // The launcher's class name is loaded by reflection, so the driver opens whichever
            // activity the manifest names.
            Activity dashboard = host.open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).get();
            show(dashboard);

            AdapterView<?> grid = (AdapterView<?>) dashboard.findViewById(R.id.gridview);
            // The property is parsed on every pass. A value that is not a number throws
            // NumberFormatException on the first pass, and a number outside 0 to count-1 matches
            // no cell, so nothing opens.
            String cell = System.getProperty("cell");
            for (int position = 0; position < grid.getAdapter().getCount(); position++) {
                if (cell == null || Integer.parseInt(cell) == position) {
                    open(host, dashboard, grid, position);
                }
            }
        } finally {
            host.close();
        }
    }

    static void open(AppHost host, Activity dashboard, AdapterView<?> grid, int position) throws Exception {
        System.out.println("\ntap cell " + position + ": " + grid.getAdapter().getItem(position));
        // The click only records the started intent on the dashboard's shadow. The next line takes
        // that intent, and the host opens the activity it names.
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast assumes every cell's screen is a ListActivity; any other activity type throws
        // ClassCastException.
        ListActivity activity = (ListActivity) host.open(screen, next).get();
        show(activity);
        ListView list = activity.getListView();
        // The row view is built from the adapter rather than taken from the list's children, which
        // may not be laid out. Row 0 needs a non-empty list.
        list.performItemClick(activity.getListAdapter().getView(0, null, list), 0, 0);
        // The title is read only after host.run, so it reflects whatever the host processed for
        // the tap.
        host.run();
        System.out.println("now playing: " + ((TextView) activity.findViewById(R.id.track_title)).getText()
                + " (" + host.playback().getState() + ")");
    }

    static void show(Activity activity) {
        // Idling the main looper first runs posted work, so the printed tree is current.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id (NO_ID is -1) get no name. getResourceEntryName throws a
        // RuntimeException for ids that are not in the resources, such as generated ids, and then
        // the raw number is printed instead.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Each adapter item goes on its own indented line: AudioItems as title and URI, anything
        // else through toString.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            line.append(" items=").append(list.getAdapter().getCount());
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                line.append("\n").append(indent).append("  [").append(i).append("] ").append(item instanceof AudioItem
                        ? ((AudioItem) item).getTitle() + " <" + ((AudioItem) item).getUri() + ">" : item);
            }
        }
        System.out.println(line);
        // Children of an AdapterView are not walked, because its adapter items were already
        // printed.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
