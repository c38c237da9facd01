/*
 * Handles each broadcast by having NotificationContoller post reminder 1986 and play its sound.
 * Any exception is logged, so onReceive returns normally. The interval helpers turn the "SaliTime"
 * preference into seconds.
 */
package com.syleto.sali;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

public class saliReceiver extends BroadcastReceiver {

    private static final String TAG = "lokaAndroidServices";
    int TimeToWate = 5;
    MediaPlayer MP;

    int i = 0;
    public boolean isSaliActive = false;
    final String isSaliPrefActive = "isSali";
    SharedPreferences mPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The returned seconds are not stored; the call's only lasting effect is loading mPrefs.
        if (lokaAndroidServices.isNeedToSetAlarm)
            getSliTimeInSeconds(context);
        try {
            AppTaskNotification(context);
        }
        catch (Exception ex)
        {
            // NotificationContoller depends on MainActivity.MainActivityInstance, so a failure
            // there is logged here instead of escaping onReceive.
            Log.i("lokaAndroidServices", "AppTaskNotification"+ex.toString());
        }
    }

    public void AppTaskNotification(Context context) {
        NotificationContoller notify = new NotificationContoller(context);
        notify.AppTaskNotification(context);
    }
    /**
     * Examples: SaliTime absent gives 3, so 180 seconds; SaliTime 0 gives 1, so 60 seconds;
     * SaliTime 5 gives 300 seconds.
     */
    public int getSliTimeInSeconds(Context context)
    {
        if (getSliTime(context) == 0)
            return 1 * 60;
        else
            return getSliTime(context) * 60;
    }

    public int getSliTime(Context context)
    {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read twice with a default of 3, and a stored 0 is mapped to 1.
        if (mPrefs.getInt("SaliTime", 3) == 0)
            return 1;
        else
            return mPrefs.getInt("SaliTime", 3);
    }
}
