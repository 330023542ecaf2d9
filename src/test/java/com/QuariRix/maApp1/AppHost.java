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

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the Android host that Robolectric leaves undone: it creates the app's services,
 * connects bindService to the playback service, hands each started service its intent (running an
 * IntentService's work on its own thread to the end), and delivers broadcasts by idling the main looper.
 * It serves the podcast feeds and the stream status page that the track arrays name on this machine
 * (localhost:8765), and registers every track source of the screens with Robolectric's ShadowMediaPlayer,
 * which stands in for the device's player.
 */
public class AppHost {
    static final String EPISODE = "http://localhost:8765/episode1.mp3";
    static final String FEED = "<rss version=\"2.0\"><channel><title>Shows</title><item><title>Episode 1</title>"
            + "<enclosure url=\"" + EPISODE + "\" type=\"audio/mpeg\" length=\"1\"/></item></channel></rss>";
    static final String STATUS = "<html><body>12,1,40,100,9,128,Morning show</body></html>";

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    final HttpServer server;
    volatile int feedStatus = 200;
    volatile int feedRequests;
    private int startId;

    public AppHost() throws IOException {
        server = bindPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 404;
            if (path.endsWith("/feed.xml")) {
                feedRequests++;
                body = FEED.getBytes(StandardCharsets.UTF_8);
                status = feedStatus;
            } else if (path.equals("/7.html")) {
                body = STATUS.getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(60000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EPISODE), track);
        for (String screen : app.getResources().getStringArray(R.array.activity_000_classes)) {
            String number = screen.substring(screen.length() - 6);
            int files = app.getResources().getIdentifier("Radio" + number + "_track_files", "array", app.getPackageName());
            for (String file : app.getResources().getStringArray(files)) {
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

    /** A server on the port the track arrays name; while another test run on this machine holds it, waits. */
    static HttpServer bindPort() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException busy) {
                if (tries == 600) {
                    throw busy;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    /** The asset folder of a screen's playlist, which is also the playlist's id. */
    static String folder(String number) {
        return "Radio" + number + "/radio_playlist_494202_503402_" + number;
    }

    public void close() {
        server.stop(0);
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
