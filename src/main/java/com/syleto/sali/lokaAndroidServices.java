/*
 * A started service that runs mainTask once a second on a single-thread scheduler, driven by
 * MainActivity's static instance. While the app reports itself activated, each tick keeps ongoing
 * notification 1983 posted. It also schedules the next alarm when isNeedToSetAlarm is set, and
 * cancels notification 2023 once. While the app is not activated, it posts the "open the app"
 * notification 2023 and sets appClosed, so the next tick removes 1983. The static flags appClosed,
 * isBootNotificationDissmessed and isNeedToSetAlarm are shared with saliReceiver and
 * NotificationContoller. NotificationContoller turning isNeedToSetAlarm back on is what chains one
 * alarm to the next.
 */
package com.syleto.sali;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class lokaAndroidServices extends Service {
    /**
     * Overwritten on every tick from getSliTime. SendNoti overwrites it from getSliTimeInSeconds,
     * so the initial 30 lasts only until the first tick.
     */
    public int TimeToWate = 30;
    private Context context;
    public String iTAG = "lokaAndroidServices";
    /**
     * Counter for SendNoti; it cycles from 0 up to TimeToWate.
     */
    public int i = 0;
    public boolean isSaliActive = false;
    /**
     * Preference key read into isSaliActive; a missing key counts as false.
     */
    final String isSaliPrefActive = "isSali";
    SharedPreferences mPrefs;
    private CountDownTimer timer;


    /**
     * Created on the first start command only, so repeated startService calls do not add a second
     * periodic task.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    public lokaAndroidServices() {
    }

    /**
     * Runs on every start command, including the restart with a null intent that START_STICKY can
     * cause.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        try
        {
            // isBootNotificationDissmessed is static, so notification 2023 is cancelled at most
            // once per process across service instances and mainTask. A failed cancel still sets
            // the flag, so the cancel is not retried.
            if (!isBootNotificationDissmessed)
            {
                cancelBootNotification(this.context);
                isBootNotificationDissmessed = true;
            }
        }
        catch(Exception e)
        {
            if (!isBootNotificationDissmessed)
            {
                Log.i(iTAG, "lokaAndroidServices SaliApp cancelBootNotification ...." + e.toString());
                isBootNotificationDissmessed = true;
            }
        }

        if (scheduleTaskExecutor == null){
            // With scheduleAtFixedRate, an exception thrown from mainTask.run suppresses every
            // later tick. Any failure inside the tick, for example a null MainActivityInstance,
            // stops the loop for good.
            scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
            //Execute a function periodically every 1 second
            scheduleTaskExecutor.scheduleAtFixedRate(new mainTask(), 0, 1, TimeUnit.SECONDS);
        }


        Log.i(iTAG, "lokaAndroidServices SaliApp onStarted....");

        //Preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, after the scheduler has started. A changed preference takes effect only
        // on the next start command.
        isSaliActive = mPrefs.getBoolean(isSaliPrefActive, false);

        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the ticking through this method.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static flag read by mainTask: the first tick after a restart cancels notification 1983
        // instead of reposting it. The ticks stop here, so 1983 is cancelled here too.
        appClosed = true;
        // shutdownNow also interrupts a tick that is running, so 1983 is not reposted after the
        // cancel below.
        if (scheduleTaskExecutor != null)
            scheduleTaskExecutor.shutdownNow();
        cancelNotification(this);
        Log.v("lokaAndroidServices", "onDestroy Called");
    }

    /**
     * Fires once every TimeToWate + 1 calls. For example, with TimeToWate 60, i counts 1 to 60; on
     * the 61st call ++i gives 61 > 60, so i resets to 0 and, if isSaliActive, the sound plays and
     * MainActivity sends its notification.
     */
    private void SendNoti() {
        TimeToWate = MainActivity.MainActivityInstance.getSliTimeInSeconds();
        if (++i > TimeToWate)
            i = 0;

        Log.v(iTAG, "LokaServiceTimeCounter => [" + i + "] :::: --> timeToWait->[ " + TimeToWate + " ]");
        timer.start();
        if (i == 0 && isSaliActive) {
            //Notify user
            MP = MediaPlayer.create(this, R.raw.mshari_sali);
            MP.setLooping(false);
            MP.start();
            MainActivity.MainActivityInstance.SendNotification(false);
            NotificationContoller notify = new NotificationContoller(this.context);
            notify.sendNotification(this);
        }
    }

    public MediaPlayer MP;
    /**
     * Called when the user removes the app's task. It marks the app closed and clears 1983 right
     * away instead of waiting for a tick. It then broadcasts the action string
     * com.syleto.sali.saliReceiver with FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in stopped
     * packages also get it.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        appClosed = true;
        cancelNotification(this.getApplicationContext());
        Log.i("lokaAndroidServices", "stopSelf...................");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.syleto.sali.saliReceiver");
        broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(broadcastIntent);
        Log.v("lokaAndroidServices", "onTaskRemoved Called");
        super.onTaskRemoved(intent);
    }

    /**
     * Called on every tick while appClosed is false. Reusing id 1983 replaces the same ongoing
     * notification each second instead of stacking copies. setOngoing keeps the user from swiping
     * it away.
     */
    void AppTaskNotification() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        Log.v("lokaAndroidServices", "ActiveTaskNotificationManager");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("SALIAPP", "SALIAPP", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager aNotificationManager = getSystemService(NotificationManager.class);
            aNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, splashScreenActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "SALIAPP")
                .setSmallIcon(R.drawable.bell)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentTitle("\u062a\u0637\u0628\u064a\u0642 \u0635\u0644 \u0639\u0644\u0649 \u0627\u0644\u0646\u0628\u064a \u0645\u0641\u0639\u0644..")
                .setContentText("\u0641\u064a \u062d\u0627\u0644 \u0627\u062e\u062a\u0641\u0627\u0621 \u0647\u0630\u0627 \u0627\u0644\u0627\u0634\u0639\u0627\u0631 \u064a\u062c\u0628 \u0641\u062a\u062d \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0643\u064a \u064a\u0639\u0645\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642")
                .setSilent(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setOngoing(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setPriority(NotificationCompat.PRIORITY_MAX);


        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());

        // The check goes through the activity, not the service. While permission is denied, each
        // tick requests it again and skips the post.
        if (ActivityCompat.checkSelfPermission(MainActivity.MainActivityInstance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.MainActivityInstance, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
            Log.v("lokaAndroidServices", "ActiveTaskNotification POST_NOTIFICATIONS checkSelfPermission");
        } else {
            notificationManager.notify(1983, mBuilder.build());
            Log.v("lokaAndroidServices", "ActiveTaskNotification [lokaAndroidServices.class]");
        }
    }


    /**
     * Static, so onDestroy, onTaskRemoved and mainTask all clear the same notification. Cancelling
     * an id that is not showing has no effect.
     */
    public static void cancelNotification(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        nMgr.cancel(1983);
    }

    /**
     * Static and shared across instances. mainTask sets it when the app is inactive, and clears it
     * when the app is active; onDestroy and onTaskRemoved set it.
     */
    public static boolean appClosed = false;

    /**
     * Id 2023 is the one createInActiveNotification posts, so this also removes the inactive
     * notice.
     */
    public static void cancelBootNotification(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(2023);
    }

    public static boolean isBootNotificationDissmessed = false;
    /**
     * true means the next activated tick calls setSaliAlarm and then clears it.
     * NotificationContoller sets it back after each reminder, and saliReceiver reads it.
     */
    public static boolean isNeedToSetAlarm = true;
    /**
     * Posts notification 2023, which cancels itself when tapped and then opens
     * splashScreenActivity. mainTask calls it on every inactive tick, and the same id makes each
     * call replace the last.
     */
    public void createInActiveNotification(Context context) {
        //Get an instance of NotificationManager//
        String default_notification_channel_id = context.getString(R.string.default_notification_channel_id);
        String default_notification_channel_title = context.getString(R.string.default_notification_channel_title);
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing. Its vibration settings apply only on that
            // first creation, because channel settings cannot be changed by the app afterwards.
            if (notifManager.getNotificationChannel(default_notification_channel_id) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(default_notification_channel_id, default_notification_channel_title, importance);

                notificationChannel.enableVibration(true);
                // The array alternates off and on durations in milliseconds: wait 100, vibrate
                // 200, wait 300, and so on.
                notificationChannel.setVibrationPattern(
                        new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, default_notification_channel_id);

            Intent intent = new Intent(context, splashScreenActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle("\u064a\u062c\u0628 \u0641\u062a\u062d \u062a\u0637\u0628\u064a\u0642 \u0635\u0644 \u0639\u0644\u0649 \u0627\u0644\u0646\u0628\u064a")
                    .setSmallIcon(R.drawable.bell)
                    .setContentText(context.getString(R.string.needToOpenSliApp))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setTicker("\u064a\u062c\u0628 \u0641\u062a\u062d \u062a\u0637\u0628\u064a\u0642 \u0635\u0644 \u0639\u0644\u0649 \u0627\u0644\u0646\u0628\u064a")
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {


            // Below API 26 there are no channels, so the priority and vibration set on the builder
            // take effect directly.
            builder = new NotificationCompat.Builder(context, default_notification_channel_id);

            Intent intent = new Intent(context, splashScreenActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle("\u064a\u062c\u0628 \u0641\u062a\u062d \u062a\u0637\u0628\u064a\u0642 \u0635\u0644 \u0639\u0644\u0649 \u0627\u0644\u0646\u0628\u064a")
                    .setSmallIcon(R.drawable.bell)
                    .setContentText(context.getString(R.string.needToOpenSliApp))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setTicker("\u064a\u062c\u0628 \u0641\u062a\u062d \u062a\u0637\u0628\u064a\u0642 \u0635\u0644 \u0639\u0644\u0649 \u0627\u0644\u0646\u0628\u064a")
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}) //Vibration
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }


        Notification notification = builder.build();
        notifManager.notify(2023, notification);
    }
    private NotificationManager notifManager;


    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the executor's thread, not the main thread. It reads
     * MainActivity.MainActivityInstance on every tick.
     */
    private class mainTask implements Runnable
    {
        public void run()
        {
            // This value is used only in this tick's log line.
            TimeToWate = MainActivity.MainActivityInstance.getSliTime();
            Log.i(iTAG, "......................... [mainTask Check] .........................[TimeToWate]-> " + TimeToWate);

            // Because this check runs before the activation branch resets appClosed, a tick after
            // a close only cancels 1983. The activation branch then clears appClosed, so 1983
            // comes back on the following tick, about a second later.
            if (appClosed)
                cancelNotification(getApplicationContext());
            else
                AppTaskNotification();

            if ( MainActivity.MainActivityInstance.isappActivated()) {
                appClosed = false;
                FirstFragment.isSaliiActive = true;

                if (isNeedToSetAlarm) {
                    // For example, 180 seconds gives an alarm at the current time plus 180000 ms.
                    int seconds = MainActivity.MainActivityInstance.getSliTimeInSeconds();
                    long alarmTriggerTimeInMillis = System.currentTimeMillis() + 1000 * seconds;
                    MainActivity.MainActivityInstance.setSaliAlarm(alarmTriggerTimeInMillis);
                    Log.i(iTAG, "mainTask sendBroadcast ......................... " + " - ENABLED TimeToWate=>[" + TimeToWate + "]");
                    // Cleared so the alarm is scheduled only once until NotificationContoller sets
                    // the flag again.
                    isNeedToSetAlarm = false;
                }

                try
                {
                    if (!isBootNotificationDissmessed) {
                        cancelBootNotification(context);
                        isBootNotificationDissmessed = true;
                    }
                }
                catch(Exception e)
                {
                    if (!isBootNotificationDissmessed)
                    {
                        Log.i(iTAG, "lokaAndroidServices SaliApp cancelBootNotification ...." + e.toString());
                        isBootNotificationDissmessed = true;
                    }
                }

            }
            else
            {
                Log.i("lokaAndroidServices", "mainTask ......................... DISABLED");
                FirstFragment.isSaliiActive = false;

                // Setting appClosed here makes the next tick cancel 1983 while 2023 stays posted.
                createInActiveNotification(context);
                appClosed = true;
            }
            if (!MainActivity.MainActivityInstance.isappActivated())
            {
                // While inactive, the flag stays false until other code such as
                // NotificationContoller sets it, so becoming active again does not by itself
                // schedule an alarm.
                isNeedToSetAlarm = false;
            }
        }
    }
}
