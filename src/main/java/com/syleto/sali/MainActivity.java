package com.syleto.sali;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

/**
 * The main screen: shows FirstFragment, starts lokaAndroidServices and answers the service's and
 * NotificationContoller's calls through the static MainActivityInstance.
 */
public class MainActivity extends Activity {

    /**
     * Set on each onCreate, so it points at the latest created activity.
     */
    public static MainActivity MainActivityInstance;
    /**
     * The same key as FirstFragment's; both must stay equal.
     */
    final String isSaliPrefActive = "isSali";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityInstance = this;
        // replace, not add, so a recreated activity does not stack a second fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new FirstFragment()).commit();
        // Runs on every onCreate; each call reaches the service's onStartCommand again.
        startService(new Intent(this, lokaAndroidServices.class));
    }

    public boolean isappActivated() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(isSaliPrefActive, false);
    }

    /** The same rule as saliReceiver's: "SaliTime" minutes, 3 when missing, 0 counts as 1. */
    public int getSliTime() {
        return new saliReceiver().getSliTime(this);
    }

    public int getSliTimeInSeconds() {
        return new saliReceiver().getSliTimeInSeconds(this);
    }

    /** Arms the alarm whose broadcast reaches saliReceiver at the given wall-clock time. */
    public void setSaliAlarm(long alarmTriggerTimeInMillis) {
        // set() may be deferred by the system, so the alarm can arrive a little late; RTC_WAKEUP
        // wakes a sleeping device.
        getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, alarmTriggerTimeInMillis, saliAlarmIntent(this));
    }

    static PendingIntent saliAlarmIntent(Context context) {
        // The same request code and intent give a matching PendingIntent, so a new set replaces
        // the armed alarm and FirstFragment's cancel finds it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, saliReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    /** Turns the screen on for the reminder; the wake lock is released after ten seconds. */
    public void aWakeScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sali:reminder");
        // The timeout releases the lock by itself, so no release call is needed.
        wakeLock.acquire(10 * 1000L);
    }

    /** Posts the reminder through NotificationContoller. */
    public void SendNotification(boolean isOngoing) {
        new NotificationContoller(this).AppTaskNotification(this);
    }
}
