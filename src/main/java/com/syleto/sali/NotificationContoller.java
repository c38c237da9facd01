/*
 * Posts a reminder notification (id 1986) that opens splashScreenActivity when tapped, and plays
 * R.raw.mshari_sali once. It does both only if POST_NOTIFICATIONS is granted; otherwise it asks
 * for that permission through MainActivity's static instance and posts nothing. After a successful
 * post it sets lokaAndroidServices.isNeedToSetAlarm to true, so the service's next activated tick
 * schedules another alarm. The constructor keeps no state, and only AppTaskNotification does any
 * work.
 */
package com.syleto.sali;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationContoller {


    String CHANNEL_ID = "SaliApp";
    String textTitle = "Test Noti";
    String textContent = "textContent";

    public NotificationContoller(Context context) {

    }
    /**
     * Needs MainActivity.MainActivityInstance to be set, because it wakes the screen through it
     * and uses it for the permission check. The passed context supplies the strings, the pending
     * intent and the player.
     */
    void AppTaskNotification(Context context) {
        MainActivity.MainActivityInstance.aWakeScreen();
        Log.v("lokaAndroidServices",  "SendNotification");
        String title = context.getString(R.string.NotificationTitle);
        String content = context.getString(R.string.NotificationContent);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as lokaAndroidServices.AppTaskNotification. Creating a
            // channel that already exists does not change its importance, so the first creation
            // decides how it behaves.
            NotificationChannel notificationChannel = new NotificationChannel("SALIAPP", "SALIAPP", NotificationManager.IMPORTANCE_HIGH);

            NotificationManager aNotificationManager = (NotificationManager) MainActivity.MainActivityInstance.getSystemService(Context.NOTIFICATION_SERVICE);
            aNotificationManager.createNotificationChannel(notificationChannel);
        }

        //Then we create an explicit intent back into our app
        //If app is closed we launch splash screen
        Intent intent = new Intent(context.getApplicationContext(), splashScreenActivity.class);
        // The intent is started from outside an activity, so it needs NEW_TASK. CLEAR_TASK also
        // makes splashScreenActivity the only activity in the task that opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        // setSilent keeps the notification itself quiet. The audible part is the MediaPlayer
        // started below, so removing that player leaves the reminder with no sound.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "SALIAPP")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.bell)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentTitle(title)
                .setContentText(content)
                .setSilent(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setOngoing(false)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setPriority(NotificationCompat.PRIORITY_MAX);


        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());

        // While permission is missing, this call only requests it (request code 1). The reminder
        // is dropped and not retried here, and isNeedToSetAlarm stays unchanged.
        if (ActivityCompat.checkSelfPermission(MainActivity.MainActivityInstance, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.MainActivityInstance, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);

            Log.v("lokaAndroidServices",  "SendNotification POST_NOTIFICATIONS checkSelfPermission");
        } else {
            // The id 1986 differs from 1983 (ongoing service notice) and 2023 (inactive notice). A
            // repeat reminder therefore replaces only the previous reminder.
            notificationManager.notify(1986, mBuilder.build());
            Log.v("lokaAndroidServices", "AppTaskNotification 00fofo2");
            MediaPlayer MP = MediaPlayer.create(context.getApplicationContext(), R.raw.mshari_sali);

            MP.setLooping(false);
            // The player is not kept anywhere, so releasing it on completion is what frees it.
            MP.setOnCompletionListener(MediaPlayer::release);
            MP.start();
            lokaAndroidServices.isNeedToSetAlarm = true;
        }
    }
    public void sendNotification(Context context) {

    }
}
