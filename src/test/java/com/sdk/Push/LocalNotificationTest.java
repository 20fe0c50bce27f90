/*
 * Checks the local notification scheduler against Robolectric's alarm and notification shadows.
 * Register schedules an alarm whose pending intent carries the id, and it stores the id's state
 * and title in the "Notification" preferences. Delivering that intent to onReceive posts the
 * notification and, for a one-shot, marks the id -1. Unregister and ClearAll cancel alarms and
 * mark ids -1, and a boot broadcast schedules again only the ids still enabled. JUnit runs the
 * base class's launch before setUp, so the activity already exists when the shadows are fetched.
 */
package com.sdk.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalbetro.thequeen.GameTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends GameTestBase {
    private LocalNotification notifications;
    private ShadowAlarmManager alarms;
    /**
     * The preferences LocalNotification writes: key "<id>" reads 1 once registered and -1 once
     * disabled, and "<id>title" holds the title.
     */
    private SharedPreferences saved;

    @Before
    public void setUp() {
        // The onReceive calls below use other instances, so anything checked after delivery has to
        // travel through the preferences or the alarm's intent, not through fields of this object.
        notifications = new LocalNotification();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        saved = activity.getSharedPreferences("Notification", Context.MODE_PRIVATE);
    }

    /**
     * Matches an alarm by the "id" extra of the intent saved in its PendingIntent. The -1 default
     * keeps alarms without that extra from matching, and null tells the tests the alarm was
     * cancelled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registeredAlarmShowsTheNotificationAndDisablesAOneShot() {
        // The trigger time is bracketed by wall clock readings taken before and after the call, so
        // 3600 must be seconds: 3600 s is 3600000 ms from now.
        long before = System.currentTimeMillis();
        notifications.Register(1, "energy", "Energy full", "Come back", 3600, false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(1);
        assertTrue(alarm.getTriggerAtMs() >= before + 3600000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600000);
        assertEquals(1, saved.getInt("1", 0));
        assertEquals("Energy full", saved.getString("1title", ""));

        // Handing onReceive the alarm's own intent plays the alarm firing, so title and text can
        // only come from that intent or the preferences.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotification().onReceive(activity, fired);
        Notification shown = shadowOf(notificationManager()).getNotification(1);
        assertEquals("Energy full", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        // Registered with isRepeat false, so showing it disables the id.
        assertEquals(-1, saved.getInt("1", 0));
    }

    @Test
    public void pastRepeatingTimeMovesToItsNextDailySlot() {
        long before = System.currentTimeMillis();
        // -3600 s is an hour in the past; with repeat on, a day is added: -1 h + 24 h = 23 h
        // ahead, with a 86400000 ms interval.
        notifications.Register(2, "daily", "Daily", "Gift", -3600, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(2);
        assertEquals(24 * 60 * 60 * 1000, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 23 * 3600000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 23 * 3600000L);
    }

    @Test
    public void unregisterAndClearAllCancelAndDisable() {
        // The count is set before registering; ClearAll is later expected to cancel and disable id
        // 3 as well.
        notifications.SyncNotificationCount(3);
        notifications.Register(1, "a", "A", "a", 60, true);
        notifications.Register(3, "c", "C", "c", 60, false);
        // Only id 1 goes: its alarm is gone and its state is -1, while id 3's alarm stays.
        notifications.Unregister(1);
        assertNull(alarmFor(1));
        assertEquals(-1, saved.getInt("1", 0));
        assertNotNull(alarmFor(3));
        notifications.ClearAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(-1, saved.getInt("3", 0));
    }

    @Test
    public void bootSetsTheEnabledOnesAgain() {
        notifications.SyncNotificationCount(3);
        notifications.Register(1, "a", "A", "a", 60, true);
        notifications.Register(2, "b", "B", "b", 60, false);
        notifications.Register(3, "c", "C", "c", 60, false);
        notifications.Unregister(2);
        // Cancels every alarm by hand, as a reboot would, while the preferences stay.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }

        new LocalNotification().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertNotNull(alarmFor(1));
        assertNull(alarmFor(2));
        assertNotNull(alarmFor(3));
        // The default true makes this fail if the extra is missing, so the boot path must carry id
        // 3's stored one-shot flag into the new intent.
        assertFalse(shadowOf(alarmFor(3).operation).getSavedIntent().getBooleanExtra("isRepeat", true));
    }
}
