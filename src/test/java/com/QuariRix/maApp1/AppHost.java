package com.QuariRix.maApp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the part of the Android host that Robolectric leaves undone: it creates the app's services,
 * connects bindService to the playback service, hands each started service its intent (running an
 * IntentService's work on its own thread to the end), and delivers broadcasts by idling the main looper.
 * The device's player is Robolectric's ShadowMediaPlayer, which here accepts every source on this
 * machine: assets (file descriptors) and localhost URLs.
 */
public class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    private int startId;

    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        AudioService playback = (AudioService) service(AudioService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), playback.onBind(new Intent()));
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = source.toString();
        boolean local = !name.contains("://") || name.contains("://localhost") || name.contains("://127.0.0.1");
        return local ? new ShadowMediaPlayer.MediaInfo(60000, 10) : null;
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

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        run();
        return activity;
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
