/*
 * Parameterized Robolectric tests that run once per Radio screen. Each run opens the dashboard
 * through AppHost, taps the screen's cell and keeps the opened ListActivity and its controller.
 * Tests then drive rows, buttons, menus, context menus, dialogs and recreation, and check the
 * playback service, the shown list and the views. host.run() follows each user step before
 * anything is read, and the host's feedRequests and feedStatus count and set the feed served to
 * podcast screens. AsyncTasks run inline unless a test swaps the executor to hold lookups back.
 * Expected values come from the screen's own resource arrays, read by name.
 */
package com.QuariRix.maApp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The jobs of every Radio screen, each opened from its dashboard cell, with AppHost playing the
 * Android host's part.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The index in this array is the dashboard cell, so the order must match the dashboard's
     * titles.
     */
    static final String[] SCREENS = { "116220", "116221", "116223", "116225", "116226", "116227", "116228",
            "116230", "116231", "116232", "116233", "116234", "116235", "116236" };

    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        for (int cell = 0; cell < SCREENS.length; cell++) {
            screens.add(new Object[] { SCREENS[cell], cell });
        }
        return screens;
    }

    private final String number;
    private final int cell;
    private AppHost host;
    private Dashboard_000 dashboard;
    private ActivityController<? extends Activity> controller;
    private ListActivity screen;

    public ScreenJobsTest(String number, int cell) {
        this.number = number;
        this.cell = cell;
    }

    @Before
    public void openFromDashboard() throws Exception {
        // AsyncTasks run on the calling thread, so background jobs finish inside the step that
        // starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new AppHost();
        dashboard = host.open(Dashboard_000.class, new Intent()).get();
        openCell();
    }

    /**
     * Also used to reopen a destroyed screen. The intent the tap started is the one opened, so its
     * extras arrive.
     */
    private void openCell() throws ClassNotFoundException {
        AdapterView<?> grid = (AdapterView<?>) dashboard.findViewById(R.id.gridview);
        grid.performItemClick(null, cell, cell);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        controller = host.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        screen = (ListActivity) controller.get();
    }

    @After
    public void close() {
        host.close();
    }

    private String[] array(String name) {
        // Reads Radio<number>_track_<name>. The four arrays are parallel, with one entry per row.
        return screen.getResources().getStringArray(screen.getResources()
                .getIdentifier("Radio" + number + "_track_" + name, "array", screen.getPackageName()));
    }

    private boolean isPodcast() {
        // Only screens with a PODCAST_FEED type request a feed.
        return Arrays.asList(array("types")).contains("PODCAST_FEED");
    }

    private List<String> shownUris() {
        return shownUris(screen);
    }

    private static List<String> shownUris(ListActivity screen) {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            uris.add(((AudioItem) screen.getListAdapter().getItem(i)).getUri());
        }
        return uris;
    }

    private void tapRow(int row) {
        ListView list = screen.getListView();
        // The row view is built from the adapter rather than taken from the list's laid-out
        // children.
        list.performItemClick(screen.getListAdapter().getView(row, null, list), row, row);
        host.run();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Chooses the context menu entry with the group id for the row. */
    private void contextMenu(int row, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        screen.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(screen.getListAdapter().getView(row, null, list), row, row));
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull("context menu entry " + group, chosen);
        screen.onContextItemSelected(chosen);
    }

    /** Whether the elapsed time shows and hides by turns over the next ticks. */
    private boolean timeBlinks() {
        // Advances the looper 300 ms six times (1.8 s in all) and collects the elapsed time's
        // visibility. Two distinct values mean it toggled.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            seen.add(visibility(R.id.time_current));
        }
        return seen.size() == 2;
    }

    private int assetRow() {
        // The first ASSET row. indexOf returns -1 for a screen without one, and tapping row -1
        // fails.
        return Arrays.asList(array("types")).indexOf("ASSET");
    }

    private static boolean spinning(View view) {
        // SeekBar is a ProgressBar subclass used for position, so it is left out.
        if (view instanceof android.widget.ProgressBar && !(view instanceof SeekBar) && view.isShown()) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (spinning(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void opensAndShowsItsPlaylist() {
        List<String> expected = new ArrayList<>(Arrays.asList(array("files")));
        // For a podcast screen, the feed entry is replaced in place by its two episodes. Files
        // [stream, feed, asset] become [stream, episode1, episode2, asset]. Opening must have
        // requested the feed once.
        if (isPodcast()) {
            int feed = expected.indexOf("http://localhost:8765/radio" + number + "/feed.xml");
            expected.set(feed, "http://localhost:8765/radio" + number + "/episode2.mp3");
            expected.add(feed, "http://localhost:8765/radio" + number + "/episode1.mp3");
            assertEquals(1, host.feedRequests);
            shadowOf(screen).clickMenuItem(R.id.refresh);
            // Idles without host.run, so the expand is still pending and the spinner can be seen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the spinner runs while the list expands", spinning(screen.getWindow().getDecorView()));
            host.run();
            assertEquals("refresh expands again", 2, host.feedRequests);
            assertTrue(!spinning(screen.getWindow().getDecorView()));
        }
        assertEquals(expected, shownUris());
    }

    @Test
    public void aFreshOpenPlaysTheFirstTrack() {
        // Without any tap, a freshly opened screen plays its first title, and the title view shows
        // the service's now-playing text.
        assertEquals(PlaybackState.Playing, host.playback().getState());
        assertEquals(array("titles")[0], host.playback().getNowPlayingText());
        assertEquals(host.playback().getNowPlayingText(), text(R.id.track_title));
    }

    @Test
    public void openedAgainItGoesOnWithItsOwnTrack() throws Exception {
        tapRow(assetRow());
        // The screen is destroyed and reopened. The service keeps playing the tapped asset, and
        // the new screen shows it with pause visible.
        controller.pause().stop().destroy();
        host.run();
        openCell();
        assertEquals(PlaybackState.Playing, host.playback().getState());
        assertEquals(array("titles")[assetRow()], host.playback().getNowPlayingText());
        assertEquals(host.playback().getNowPlayingText(), text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
    }

    @Test
    public void aTappedRowPlaysAndTheControlsFollow() {
        AudioService service = host.playback();
        tapRow(assetRow());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(array("titles")[assetRow()], service.getNowPlayingText());
        assertEquals(service.getNowPlayingText(), text(R.id.track_title));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));

        // 2.5 s of looper time lets the elapsed time move off 0:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNotEquals("0:00", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertTrue("the paused time blinks", timeBlinks());

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertFalse("the playing time does not blink", timeBlinks());
        // Next changes the index and prev restores it.
        int current = service.getPlaylist().getCurrentIndex();
        click(R.id.next);
        assertNotEquals(current, service.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(current, service.getPlaylist().getCurrentIndex());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // Stop resets the seekbar to 0. The menu's stop item must also stop playback.
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());

        tapRow(assetRow());
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void shuffleRepeatAndCurrentTrack() {
        menu(R.id.goto_current_track);
        // Before any track is chosen, go-to-current only shows the no_current_track toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        tapRow(assetRow());
        Playlist playlist = host.playback().getPlaylist();
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, host.playback().getPlaylistMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, host.playback().getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        menu(R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, playlist.getRepeatMode());

        // the indicator boxes set shuffle and repeat, and toast the new mode
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, host.playback().getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
        // tapped again, each box goes on from the mode that it set
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, host.playback().getPlaylistMode());
        // Starting from ONE_TRACK, two more taps give ALL_TRACKS and then OFF.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
    }

    private Dialog trackInfo(int row) {
        // Clearing the recorded dialogs makes index 0 this lookup's ProgressDialog. The latest
        // dialog is the info dialog that follows it.
        ShadowDialog.reset();
        // Group 6 is the context menu entry this helper uses for track info.
        contextMenu(row, 6);
        host.run();
        assertTrue("getting track info", ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return info;
    }

    private String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoAndShare() throws Exception {
        // The live stream's info shows its metadata: a title containing "Morning show" and a line
        // with bitrate 128, formatted with metadata_bitrate.
        Dialog stream = trackInfo(Arrays.asList(array("types")).indexOf("LIVE_STREAM"));
        assertTrue(dialogText(stream, R.id.title_text).contains("Morning show"));
        assertTrue(dialogText(stream, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_bitrate, 128)));
        ((AlertDialog) stream).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Android prepares a managed dialog on every show; Robolectric's showDialog only when it creates it
        screen.removeDialog(2);

        AssetFileDescriptor afd = screen.getAssets().openFd(AppHost.folder(number) + "/" + array("files")[assetRow()]);
        // Artist metadata is registered for exactly the asset's descriptor range, so the
        // retriever's shadow returns it when that asset is read.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ident artist");
        afd.close();
        Dialog asset = trackInfo(assetRow());
        assertEquals(array("titles")[assetRow()], dialogText(asset, R.id.title_text));
        assertEquals("Ident artist", dialogText(asset, R.id.artist_text));
        ((AlertDialog) asset).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Group 4 starts a share. The intent may come wrapped in a chooser and is unwrapped
        // through EXTRA_INTENT.
        contextMenu(assetRow(), 4);
        host.run();
        Intent share = shadowOf(screen).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void turningTheDeviceWhileAnAssetsInfoLoadsBeforeThePlaylist() {
        // The lookup is collected without running, so it is still pending when the screen is
        // recreated. Inline execution is then restored.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        contextMenu(assetRow(), 6);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.recreate();
        screen = (ListActivity) controller.get();
        // Android restores the shown progress dialog here, before a podcast screen has its playlist
        // again; Robolectric's recreate leaves that out
        ShadowDialog.reset();
        screen.showDialog(3);
        host.run();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(array("titles")[assetRow()], dialogText(info, R.id.title_text));
    }

    @Test
    public void trackInfoCancelledWithoutAnItemOrWithoutItsAsset() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Lookups are held back, so the progress dialog can be cancelled before its lookup runs.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ShadowDialog.reset();
        contextMenu(Arrays.asList(array("types")).indexOf("LIVE_STREAM"), 6);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        progress.cancel();
        host.run();
        lookups.forEach(Runnable::run);
        host.run();
        // Running the held lookups afterwards must show no new dialog.
        assertEquals("a cancelled lookup shows no track info", progress, ShadowDialog.getLatestDialog());

        screen.showDialog(3);
        host.run();
        // With no item to look up, dialog 3 gives the unable_to_get_track_info toast.
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());

        // an asset that cannot be opened: the dialog shows what the playlist knows of the track
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Replaces the screen's private playlist with a one-track playlist whose asset is
        // missing.wav. Dialog 3 is removed first, so it is created anew.
        java.lang.reflect.Field playlist = screen.getClass().getDeclaredField("playlist");
        playlist.setAccessible(true);
        playlist.set(screen, new PlaylistBuilder(AppHost.folder(number), "Missing").setTracks(Arrays.asList(
                new AudioItem("missing.wav", "Missing track", "Not shipped", TrackType.ASSET))).build());
        screen.removeDialog(3);
        Dialog info = trackInfo(0);
        assertEquals("Missing track", dialogText(info, R.id.title_text));
        assertEquals("Not shipped", dialogText(info, R.id.description_text));
    }

    @Test
    public void turningTheDeviceKeepsPlaybackAndTheOpenDialog() {
        tapRow(assetRow());
        Dialog info = trackInfo(assetRow());
        String title = dialogText(info, R.id.title_text);
        // The device turns with the info dialog open. Playback and the pause control survive, and
        // the restored dialog keeps the same title.
        controller.recreate();
        host.run();
        screen = (ListActivity) controller.get();
        assertEquals(PlaybackState.Playing, host.playback().getState());
        assertEquals(host.playback().getNowPlayingText(), text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals(title, dialogText(restored, R.id.title_text));
    }
    @Test
    public void otherPlaylistsBroadcastsErrorsAndAFailingFeed() {
        AudioService service = host.playback();
        tapRow(assetRow());
        String shown = text(R.id.track_title);

        // another screen's playlist in the service: this screen ignores the broadcasts
        String other = SCREENS[(cell + 1) % SCREENS.length];
        int[] arrays = new int[4];
        String[] names = { "files", "titles", "descriptions", "types" };
        for (int i = 0; i < 4; i++) {
            arrays[i] = screen.getResources().getIdentifier("Radio" + other + "_track_" + names[i], "array",
                    screen.getPackageName());
        }
        // The service gets another screen's playlist and is told to play its track 0.
        service.setPlaylist(new PlaylistBuilder(screen).setPath(AppHost.folder(other))
                .setTracks(screen, arrays[0], arrays[1], arrays[2], arrays[3]).build());
        screen.startService(new Intent(service.getPlayAction(), null, screen, AudioService.class)
                .putExtra("com.QuariRix.maApp1.extra.TRACK_INDEX", 0));
        host.run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertNotEquals(service.getNowPlayingText(), text(R.id.track_title));
        // and the screen opened again shows its own playlist, not the service's
        assertEquals(shownUris(), shownUris((ListActivity) host.open(screen.getClass(), new Intent()).get()));

        // this screen's own playlist again: an ERROR shows as the title
        tapRow(assetRow());
        assertEquals(shown, text(R.id.track_title));
        // An ERROR broadcast's message replaces the track title.
        screen.sendBroadcast(new Intent("com.QuariRix.maApp1.broadcast.ERROR")
                .putExtra("com.QuariRix.maApp1.extra.ERROR_MESSAGE", "Unable to play it"));
        host.run();
        assertEquals("Unable to play it", text(R.id.track_title));

        if (isPodcast()) {
            // a feed that fails leaves the list as it was
            List<String> shownBefore = shownUris();
            // Refresh against a feed failing with 500 stores ERROR_EXPANDING, and the list stays
            // as it was.
            host.feedStatus = 500;
            menu(R.id.refresh);
            assertEquals("ERROR_EXPANDING", screen.getSharedPreferences(
                    "com.QuariRix.maApp1.Radio" + number + ".PlaylistManager", 0).getString("STATUS", null));
            assertEquals(shownBefore, shownUris());
        }
    }

    @Test
    public void aReloadedPlaylistKeepsTheServicePlayingTrack() throws Exception {
        tapRow(assetRow());
        Playlist before = host.playback().getPlaylist();
        // expandPlaylist is invoked by reflection. The service ends up with a new playlist object
        // whose current index is still the asset row, and that row's entry matches the service's
        // current item.
        java.lang.reflect.Method expand = screen.getClass().getDeclaredMethod("expandPlaylist");
        expand.setAccessible(true);
        expand.invoke(screen);
        host.run();
        Playlist reloaded = host.playback().getPlaylist();
        assertNotEquals(before, reloaded);
        assertEquals(assetRow(), reloaded.getCurrentIndex());
        assertEquals(host.playback().getCurrentItem().getUri(), reloaded.getEntry(assetRow()));
    }

    @Test
    public void aScreenClosedBeforeItsServiceConnectsLeavesNoBinding() {
        // A second screen is taken through its whole lifecycle before its service can connect. The
        // bound connections must be the same afterwards, so any bind it made has to be undone by
        // destroy.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(host.app).getBoundServiceConnections());
        Robolectric.buildActivity(screen.getClass(), new Intent()).create().start().resume().pause().stop().destroy();
        assertEquals(bound, shadowOf(host.app).getBoundServiceConnections());
    }
}
