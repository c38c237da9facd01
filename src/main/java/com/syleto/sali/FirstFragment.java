/*
 * Builds the main screen's view from fragment_first and keeps the reminder's on/off flag and its
 * minute count in the default shared preferences, showing both on screen. The SeekBar writes
 * "SaliTime" on every change. The button flips "isSali" through switchSali, which calls showState
 * to redraw the status text from the stored flag. Switching on only raises
 * lokaAndroidServices.isNeedToSetAlarm. Switching off cancels the alarm by building the same
 * PendingIntent that MainActivity arms.
 */
package com.syleto.sali;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The main screen's content: switches the reminder on and off ("isSali") and chooses its minutes
 * ("SaliTime").
 */
public class FirstFragment extends Fragment {

    /** Written by lokaAndroidServices on every tick. */
    public static boolean isSaliiActive = false;
    /**
     * MainActivity.isappActivated reads this same key, so the two spellings must stay equal or the
     * screen and the activity would read different flags.
     */
    final String isSaliPrefActive = "isSali";
    SharedPreferences mPrefs;
    TextView textviewFirst;
    TextView minutes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        textviewFirst = view.findViewById(R.id.textview_first);
        minutes = view.findViewById(R.id.minutes);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        // Restores the stored minutes, or 3 if none were saved. The listener is not attached yet,
        // so no onProgressChanged fires here, and the label on the next line is set by hand.
        seekBar.setProgress(mPrefs.getInt("SaliTime", 3));
        minutes.setText(String.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPrefs.edit().putInt("SaliTime", progress).apply();
                minutes.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Reads the stored flag at click time and writes its opposite, so clicks alternate on,
        // off, on.
        view.findViewById(R.id.button_first).setOnClickListener(v -> switchSali(!mPrefs.getBoolean(isSaliPrefActive, false)));
        showState();
        return view;
    }

    /** On: the service's next tick arms the first alarm. Off: the armed alarm is cancelled. */
    void switchSali(boolean isActive) {
        // apply updates the in-memory preferences at once, so the showState call below already
        // reads the new value.
        mPrefs.edit().putBoolean(isSaliPrefActive, isActive).apply();
        if (isActive)
            lokaAndroidServices.isNeedToSetAlarm = true;
        else
            getActivity().getSystemService(AlarmManager.class).cancel(MainActivity.saliAlarmIntent(getActivity()));
        showState();
    }

    void showState() {
        textviewFirst.setText(mPrefs.getBoolean(isSaliPrefActive, false) ? R.string.Activated : R.string.serviceDeActivated);
    }
}
