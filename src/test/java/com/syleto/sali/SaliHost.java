package com.syleto.sali;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part, played by Robolectric for the tests and for SaliStart: starts the app from the
 * manifest's launcher, starts each activity and service that the app asks for, delivers each alarm
 * when it is due and lets the media player play res/raw.
 */
class SaliHost {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    Activity activity;
    lokaAndroidServices service;
    /**
     * The first step advances the main looper by the time since construction.
     */
    long lastStep = System.currentTimeMillis();

    SaliHost() {
        // The sandbox keeps the app's statics from one run to the next: start each as a new process.
        MainActivity.MainActivityInstance = null;
        FirstFragment.isSaliiActive = false;
        lokaAndroidServices.appClosed = false;
        lokaAndroidServices.isBootNotificationDissmessed = false;
        lokaAndroidServices.isNeedToSetAlarm = true;
        // Without this media info the shadow player cannot prepare the raw sound: 400 ms long, no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.mshari_sali), new MediaInfo(400, 0));
    }

    /** Opens the activity that answers ACTION_MAIN/CATEGORY_LAUNCHER, as the launcher does. */
    SaliHost launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Fails with a NullPointerException when no activity answers the launcher intent.
        start(main.setClassName(app, launcher.activityInfo.name));
        return this;
    }

    /** Starts an activity, then whatever it starts in turn. */
    void start(Intent intent) {
        try {
            // setup() runs create, start and resume, so the fragment and the service start happen
            // here.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        step();
    }

    /** Runs what is due on the main thread and hands on what the app started. */
    void step() {
        long now = System.currentTimeMillis();
        // Advances the main looper by the real time elapsed, so posted delays keep pace with the
        // wall clock; max(0) guards a clock stepping back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
        // Only alarms due by now are fired; later ones wait for a later step.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.triggerAtTime <= now)
                alarms.fireAlarm(alarm);
        // Takes one started service per step. The service is created once and reused, and every
        // start reaches onStartCommand.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            if (service == null)
                service = Robolectric.buildService(lokaAndroidServices.class, started).create().get();
            service.onStartCommand(started, 0, 1);
        }
        // One activity per step; intents without a component are ignored. start() steps again, so
        // a chain of activities is followed.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null)
            start(next);
    }

    /** Steps until the condition holds, for up to five seconds of the service's ticks. */
    boolean until(BooleanSupplier condition) throws InterruptedException {
        // Real time with 50 ms pauses; false after 5 s lets the caller's assert fail.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            step();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /** Stops the service's ticking thread, as the end of the process would. */
    void stop() throws Exception {
        if (service != null) {
            // Looks the field up by name, so renaming it in the service breaks this.
            Field executor = lokaAndroidServices.class.getDeclaredField("scheduleTaskExecutor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(service)).shutdownNow();
        }
    }
}
