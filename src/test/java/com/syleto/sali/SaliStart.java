/*
 * Runs one live session of the app under Robolectric, polling about every 100 ms until the given
 * seconds have passed. Each pass grants a pending notification permission and steps SaliHost. It
 * then compares the service's log, the active notifications, the scheduled alarms and the screen's
 * texts with the previous pass and prints only what changed. main passes the words into the
 * sandbox through a system property and turns the JUnit result into the exit code.
 */
package com.syleto.sali;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs Sali under Robolectric as a phone would, in real time, for the seconds given
 * first on the command line. The words after them act as the user's hand, in order: an id name
 * (button_first) clicks that view, seekBar=N sets the SeekBar to N. It grants POST_NOTIFICATIONS
 * when the app asks for it and prints the service's ticks, each notification posted or cancelled,
 * each alarm armed or delivered and the texts on the screen. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class SaliStart {
    final long begin = System.currentTimeMillis();

    public static void main(String[] args) {
        // The run happens in Robolectric's sandbox, which gets the words through a property.
        System.setProperty("sali.args", String.join(" ", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(SaliStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    void print(String line) {
        // Prefixes the seconds since this object was created, one decimal wide six: after 12.34 s
        // the line starts "[  12.3s]".
        System.out.printf("[%6.1fs] %s%n", (System.currentTimeMillis() - begin) / 1000.0, line);
    }

    @Test
    public void run() throws Exception {
        // 60 applies only when the property is absent, as when the test is run directly rather
        // than through main.
        String[] words = System.getProperty("sali.args", "60").trim().split("\\s+");
        SaliHost host = new SaliHost().launch();
        print("started " + host.activity.getClass().getSimpleName());
        Map<Integer, Notification> shown = new HashMap<>();
        List<ScheduledAlarm> armed = new ArrayList<>();
        String screen = "";
        int logs = 0;
        // Index 0 of words is the run length, so actions start at 1.
        int next = 1;
        for (long end = begin + 1000L * Integer.parseInt(words[0]); System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowActivity.PermissionsRequest asked = shadowOf(MainActivity.MainActivityInstance).getLastRequestedPermission();
            // The last request stays recorded, so checking the current grant prints the grant once
            // instead of on every pass.
            if (asked != null && host.app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(host.app).grantPermissions(asked.requestedPermissions);
                print("user: granted " + String.join(", ", asked.requestedPermissions));
            }
            host.step();

            List<ShadowLog.LogItem> ticks = ShadowLog.getLogsForTag("lokaAndroidServices");
            // logs remembers how many entries of the tag were already scanned, so each tick is
            // printed once.
            for (; logs < ticks.size(); logs++)
                if (ticks.get(logs).msg.contains("mainTask"))
                    print("tick: " + ticks.get(logs).msg.replace(".........................", "").trim());

            // An ongoing notification reposted unchanged updates in place; any other post shows.
            Map<Integer, Notification> now = new HashMap<>();
            for (StatusBarNotification posted : host.notifications.getActiveNotifications())
                now.put(posted.getId(), posted.getNotification());
            now.forEach((id, notification) -> {
                Notification old = shown.get(id);
                // Prints for a new id, or for a different object that is either not ongoing or
                // shows a different title/text: an ongoing notification reposted with identical
                // text stays silent.
                if (old == null || old != notification && ((notification.flags & Notification.FLAG_ONGOING_EVENT) == 0 || !text(old).equals(text(notification))))
                    print("notification " + id + " posted: " + text(notification));
            });
            // Ids shown last pass but absent now were removed since then.
            shown.keySet().stream().filter(id -> !now.containsKey(id)).forEach(id -> print("notification " + id + " cancelled"));
            shown.clear();
            shown.putAll(now);

            List<ScheduledAlarm> alarms = host.alarms.getScheduledAlarms();
            for (ScheduledAlarm alarm : alarms)
                if (!armed.contains(alarm))
                    print("alarm armed: " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s from now");
            for (ScheduledAlarm alarm : armed)
                if (!alarms.contains(alarm))
                    print(alarm.triggerAtTime <= System.currentTimeMillis() ? "alarm delivered" : "alarm cancelled");
            armed.clear();
            armed.addAll(alarms);

            // Texts of every TextView in the window, in layout order, prefixed by the current
            // activity's class.
            String texts = host.activity.getClass().getSimpleName() + ": " + texts(host.activity.getWindow().getDecorView());
            if (!texts.equals(screen))
                print("screen " + (screen = texts));

            // At most one action per pass, so actions are applied roughly 100 ms apart, after that
            // pass's changes have been printed.
            if (next < words.length) {
                String[] word = words[next++].split("=");
                View view = host.activity.findViewById(host.app.getResources().getIdentifier(word[0], "id", host.app.getPackageName()));
                if (word.length > 1)
                    ((SeekBar) view).setProgress(Integer.parseInt(word[1]));
                else
                    view.performClick();
                print("user: " + words[next - 1]);
            }
        }
        // Ends the service's ticking thread so the JVM can exit.
        host.stop();
    }

    String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Button extends TextView, so button labels are included. Groups are walked depth-first and
     * their children's texts are joined.
     */
    String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + " | ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
