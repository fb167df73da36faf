/*
 * Prepares the app for Robolectric tests and moves their time forward. Each test calls app first:
 * it sets the device ID, turns the Bluetooth adapter on and routes bindService to a real watch
 * service before the Application is built. run steps the main looper one task at a time up to a
 * time limit. Before each task it waits until the app's background threads are idle, so anything
 * they post is already queued when the next task is read.
 */
package com.gardenia.smartgps;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.bluetooth.BluetoothLEService_GPSWatch;
import com.gardenia.smartgps.main.main_application;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android itself does on a phone, done for the tests: the device's ANDROID_ID, Bluetooth,
 * binding the app's service, and the passing of time on the main looper.
 */
public final class Host {
    private Host() {}

    /** The app's own Application, created once ANDROID_ID is set (tests run with LazyApplication ON). */
    public static main_application app() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        main_application app = (main_application) RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Makes the adapter report Bluetooth as on to the app.
        shadowOf(adapter).setEnabled(true);
        Intent intent = new Intent(app, BluetoothLEService_GPSWatch.class);
        // Any bindService for the watch service receives the binder of a real service instance, so
        // the app gets a LocalBinder and drives the service's actual code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService_GPSWatch.class),
                Robolectric.buildService(BluetoothLEService_GPSWatch.class, intent).create().get().onBind(intent));
        // unbindService then does not call onServiceDisconnected, as on a device, where an app's
        // own unbind reports no disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return app;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
    }

    /**
     * Lets the given time pass on the main looper one task at a time, waiting for the app's
     * background threads (the workout decoder) before each task, as they would finish long before
     * the next message on a phone.
     */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            waitForBackgroundWork();
            Duration next = looper.getNextScheduledTaskTime();
            // Zero means nothing is queued, and a task due after end is left for a later run. For
            // example, run(200) at uptime 1000 runs only the tasks due by 1200.
            if (next.isZero() || next.toMillis() > end) {
                break;
            }
            looper.runOneTask();
        }
        long now = SystemClock.uptimeMillis();
        // Idles the rest of the span, so the clock always ends exactly millis later even when the
        // queue ran dry early.
        if (end > now) {
            looper.idleFor(end - now, TimeUnit.MILLISECONDS);
        }
    }

    private static void waitForBackgroundWork() {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 2 ms for at most 10 seconds, then carries on, so a thread that never
        // finishes cannot hang the test.
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // Only default-named Thread-N threads count, and only while they are alive and
                // their stack shows app code or is still empty.
                if (thread.getKey() != Thread.currentThread() && thread.getKey().getName().matches("Thread-\\d+")
                        && thread.getKey().isAlive() && isAppWork(thread.getValue())) {
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean isAppWork(StackTraceElement[] stack) {
        // An empty stack counts as busy, so a thread that has only just started is still waited
        // for.
        if (stack.length == 0) {
            return true;
        }
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.gardenia.smartgps.main.")) {
                return true;
            }
        }
        return false;
    }
}
