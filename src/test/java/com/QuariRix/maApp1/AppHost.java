package com.QuariRix.maApp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the part of the Android host that Robolectric leaves undone: it creates the app's services,
 * connects bindService to the playback service, hands each started service its intent (running an
 * IntentService's work on its own thread to the end), and delivers broadcasts by idling the main looper.
 * It runs StationServer, the stations' servers on this machine (localhost:8765), and registers every
 * track source of the screens and every episode of their feeds there with Robolectric's ShadowMediaPlayer,
 * which stands in for the device's player.
 */
public class AppHost {
    static final Pattern ENCLOSURE = Pattern.compile("<enclosure url=\"([^\"]*)\"");

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    final StationServer server;
    volatile int feedStatus = 200;
    volatile int feedRequests;
    private int startId;

    public AppHost() throws IOException {
        server = new StationServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().endsWith("/feed.xml")) {
                    feedRequests++;
                    if (feedStatus != 200) {
                        answer(exchange, feedStatus, new byte[0]);
                        return;
                    }
                }
                super.handle(exchange);
            }
        };

        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(60000, 0);
        for (String screen : app.getResources().getStringArray(R.array.activity_000_classes)) {
            String number = screen.substring(screen.length() - 6);
            int files = app.getResources().getIdentifier("Radio" + number + "_track_files", "array", app.getPackageName());
            for (String file : app.getResources().getStringArray(files)) {
                if (file.endsWith("/feed.xml")) {
                    String feed = Files.readString(StationServer.file(URI.create(file).getPath()));
                    Matcher episode = ENCLOSURE.matcher(feed);
                    while (episode.find()) {
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.group(1)), track);
                    }
                }
                if (file.contains("://")) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), track);
                } else {
                    AssetFileDescriptor afd = app.getAssets().openFd(folder(number) + "/" + file);
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength()), track);
                    afd.close();
                }
            }
        }

        AudioService playback = (AudioService) service(AudioService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), playback.onBind(new Intent()));
    }

    /** The asset folder of a screen's playlist, which is also the playlist's id. */
    static String folder(String number) {
        return "Radio" + number + "/radio_playlist_494202_503402_" + number;
    }

    public void close() {
        server.stop();
    }

    AudioService playback() {
        return (AudioService) service(AudioService.class.getName());
    }

    /** The running instance of the service class, created on first use. */
    Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class))
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return service;
    }

    public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        run();
        return controller;
    }

    /** Delivers what is pending (broadcasts, posted work, started services) until nothing is left. */
    public void run() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            Service service = service(started.getComponent().getClassName());
            service.onStartCommand(started, 0, ++startId);
            if (service instanceof IntentService) {
                shadowOf(workerLooper((IntentService) service)).idle();
            }
        }
    }

    static Looper workerLooper(IntentService service) {
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
