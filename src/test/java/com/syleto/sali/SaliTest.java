/*
 * Checks the app's behaviour end to end through SaliHost, each test launching from the manifest's
 * launcher and stepping the fake phone until the expected state appears or five seconds pass.
 * Helpers click views, switch the reminder on and wait for its alarm, fire an alarm and collect
 * the media players it creates. Tests assert on the screen text, the notifications by id, the
 * scheduled alarms, wake locks and requested permissions. The @After hook stops the service's
 * thread so it cannot tick into the next test.
 */
package com.syleto.sali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** The jobs of Sali, each run from the app's start as Robolectric's phone joins it. */
@RunWith(RobolectricTestRunner.class)
public class SaliTest {
    /**
     * A new SaliHost per test resets the app's statics, so no test sees state left by another.
     */
    final SaliHost host = new SaliHost();

    @After
    public void stopTicks() throws Exception {
        host.stop();
    }

    SaliHost granted() throws InterruptedException {
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return launched();
    }

    /** Launches the app and waits for the end of its first, switched-off tick. */
    SaliHost launched() throws InterruptedException {
        host.launch();
        // SaliHost sets isNeedToSetAlarm to true and a service tick clears it, so its fall shows
        // one tick has run. assertTrue fails the test if that takes over five seconds.
        assertTrue(host.until(() -> !lokaAndroidServices.isNeedToSetAlarm));
        return host;
    }

    void click(int id) {
        host.activity.findViewById(id).performClick();
    }

    String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** Switches the reminder on and waits for the tick that arms its alarm. */
    ScheduledAlarm switchOn() throws InterruptedException {
        click(R.id.button_first);
        assertTrue(host.until(() -> !host.alarms.getScheduledAlarms().isEmpty()));
        // Exactly one alarm: arming twice or keeping a stale one would show two.
        assertEquals(1, host.alarms.getScheduledAlarms().size());
        return host.alarms.getScheduledAlarms().get(0);
    }

    /** Delivers the alarm as the phone does when it is due; returns the media players created. */
    List<ShadowMediaPlayer> deliver(ScheduledAlarm alarm) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before firing so the player created while the alarm is handled is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host.alarms.fireAlarm(alarm);
        // Hands on the services and activities that handling the alarm started.
        host.step();
        return players;
    }

    long secondsAhead(ScheduledAlarm alarm) {
        // Rounds to whole seconds so the milliseconds between arming and checking don't matter:
        // 179 996 ms ahead gives 180.
        return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0);
    }

    @Test
    public void launcherReachesMainActivityAndStartsTheService() throws Exception {
        granted();
        assertTrue(host.activity instanceof MainActivity);
        assertEquals(host.activity, MainActivity.MainActivityInstance);
        assertTrue(host.service != null);
        TextView state = host.activity.findViewById(R.id.textview_first);
        assertEquals(host.app.getString(R.string.serviceDeActivated), state.getText().toString());
    }

    @Test
    public void switchedOffTickPostsOpenAppNotificationAndArmsNoAlarm() throws Exception {
        // Preset to true so the test can show the switched-off tick clears it.
        FirstFragment.isSaliiActive = true;
        granted();
        assertTrue(host.until(() -> host.notifications.getNotification(2023) != null));
        assertEquals(host.app.getString(R.string.needToOpenSliApp), text(host.notifications.getNotification(2023), Notification.EXTRA_TEXT));
        assertFalse(FirstFragment.isSaliiActive);
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void buttonSwitchesOnWithOngoingNotificationAndAlarmThenOffCancelsIt() throws Exception {
        granted();
        // No minutes stored, so the default 3 minutes gives 180 s.
        assertEquals(180, secondsAhead(switchOn()));
        assertTrue(host.until(() -> host.notifications.getNotification(1983) != null));
        assertTrue(FirstFragment.isSaliiActive);
        TextView state = host.activity.findViewById(R.id.textview_first);
        assertEquals(host.app.getString(R.string.Activated), state.getText().toString());

        click(R.id.button_first);
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
        assertFalse(MainActivity.MainActivityInstance.isappActivated());
        assertTrue(host.until(() -> host.notifications.getNotification(2023) != null));
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void seekBarMinutesSetTheNextAlarmAndZeroCountsAsOne() throws Exception {
        granted();
        SeekBar seekBar = host.activity.findViewById(R.id.seekBar);
        seekBar.setProgress(5);
        assertEquals("5", ((TextView) host.activity.findViewById(R.id.minutes)).getText().toString());
        // 5 minutes gives 300 s.
        assertEquals(300, secondsAhead(switchOn()));

        seekBar.setProgress(0);
        // This click switches the reminder off, so switchOn's click turns it on again with the new
        // minutes.
        click(R.id.button_first);
        // Progress 0 is stored as 0 and counted as 1 minute, so 60 s.
        assertEquals(60, secondsAhead(switchOn()));
    }

    @Test
    public void firstStartCancelsBootNotificationAndDestroyStopsTheTicks() throws Exception {
        // A notification with id 2023 and a stored "on" flag exist before launch. The test expects
        // the first ticks to post 1983 and remove 2023.
        host.app.getSystemService(NotificationManager.class).notify(2023, new Notification());
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("isSali", true).commit();
        granted();
        assertTrue(host.until(() -> host.notifications.getNotification(1983) != null));
        assertNull(host.notifications.getNotification(2023));
        host.service.onDestroy();
        Thread.sleep(2500);
        assertNull(host.notifications.getNotification(1983));
    }

    @Test
    public void notificationTapOpensSplashScreenWhichLeadsToMainActivity() throws Exception {
        granted();
        assertTrue(host.until(() -> host.notifications.getNotification(2023) != null));
        Intent tap = shadowOf(host.notifications.getNotification(2023).contentIntent).getSavedIntent();
        assertEquals(splashScreenActivity.class.getName(), tap.getComponent().getClassName());
        // Cleared so the next assertion shows that following the tap created a new MainActivity.
        MainActivity.MainActivityInstance = null;
        host.start(tap);
        assertTrue(host.activity instanceof MainActivity);
        assertEquals(host.activity, MainActivity.MainActivityInstance);
    }

    @Test
    public void dueAlarmPostsReminderPlaysWakesAndArmsTheNext() throws Exception {
        granted();
        ScheduledAlarm alarm = switchOn();
        // Cleared so getLatestWakeLock can only return a lock taken while delivering.
        ShadowPowerManager.clearWakeLocks();
        List<ShadowMediaPlayer> players = deliver(alarm);
        // fireAlarm removes the delivered alarm. The next one is armed by a later tick, which the
        // test awaits below.
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());

        Notification reminder = host.notifications.getNotification(1986);
        assertEquals("SALIAPP", reminder.getChannelId());
        assertEquals(host.app.getString(R.string.NotificationTitle), text(reminder, Notification.EXTRA_TITLE));
        assertEquals(host.app.getString(R.string.NotificationContent), text(reminder, Notification.EXTRA_TEXT));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(host.until(() -> !host.alarms.getScheduledAlarms().isEmpty()));
        // The next alarm uses the same default 3 minutes.
        assertEquals(180, secondsAhead(host.alarms.getScheduledAlarms().get(0)));
    }

    @Test
    public void dueAlarmWithoutPermissionOnlyAsksForIt() throws Exception {
        // Launched without granting POST_NOTIFICATIONS.
        launched();
        List<ShadowMediaPlayer> players = deliver(switchOn());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(host.notifications.getNotification(1986));
        assertTrue(players.isEmpty());
        // Stays false, so delivery without the permission asks for no new alarm.
        assertFalse(lokaAndroidServices.isNeedToSetAlarm);
    }

    @Test
    public void removingTheTaskCancelsOngoingAndBroadcastReachesReceiver() throws Exception {
        granted();
        switchOn();
        assertTrue(host.until(() -> host.notifications.getNotification(1983) != null));
        // The ticks are stopped first, so no tick can repost 1983 before the check.
        host.stop();
        host.service.onTaskRemoved(new Intent());
        assertNull(host.notifications.getNotification(1983));
        // The step lets the main looper run what onTaskRemoved queued. Afterwards the notification
        // with id 1986 must carry the reminder title.
        host.step();
        assertEquals(host.app.getString(R.string.NotificationTitle), text(host.notifications.getNotification(1986), Notification.EXTRA_TITLE));
    }
}
