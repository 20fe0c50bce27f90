/*
 * Schedules local notifications with AlarmManager alarms that broadcast back to this receiver,
 * which then posts the notification. Each registered notification is also stored in the
 * "Notification" SharedPreferences under keys built from its id, so the alarms can be rebuilt
 * after a reboot. Loading and ClearAll scan ids 1..NotificationCount, so ids are expected in that
 * range; SyncNotificationCount sets that ceiling. Repeating alarms fire once a day. A one-shot
 * alarm marks its record disabled when it fires. unityContext is used when no Unity activity is
 * available.
 */
package com.sdk.Push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotification extends BroadcastReceiver
{
    private static String TAG = "LocalNotification";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used both as the alarm repeat interval and to
     * advance stale trigger times.
     */
    static final int RepeatInterval = 24 * 60 * 60 * 1000;
    /**
     * Upper bound of the id scan in LoadAllNotification and ClearAll; persisted under
     * "NotificationCount".
     */
    static int NotificationCount = 0;

    /**
     * Captured on each broadcast so that Register still has a Context when
     * UnityPlayer.currentActivity is null, as during boot handling.
     */
    private static Context unityContext;

    // Receive Notification message.
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        unityContext = context;

        Log.d(TAG, "onReceive " + action);

        // After a reboot, the count is reloaded first because LoadAllNotification scans
        // 1..NotificationCount. The stored records are then re-registered with isNew false, so
        // they are not saved again.
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED"))
        {
            LoadNotificationCount(context);
            ArrayList<NotificationInfo> infos = LoadAllNotification(context);
            for (NotificationInfo info : infos)
            {
                Register(info, false);
            }
        }
        else
        {
            // The default of true treats an intent without the extra as repeating. A fired
            // one-shot alarm gets its record set to -1, so it is skipped on the next boot reload.
            if (!intent.getBooleanExtra("isRepeat", true))
            {
                int id = intent.getIntExtra("id", -1);
                if (id != -1)
                {
                    DisableNotification(context, id);
                }
            }

            try
            {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Tapping the notification launches the app; SINGLE_TOP with CLEAR_TOP brings an
                // existing instance to the front instead of stacking a new one.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

                Notification notification = new Notification.Builder(context).setSmallIcon(appInfo.icon)
                        .setTicker(intent.getStringExtra("name")).setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("content")).setContentIntent(contentIntent).build();
                // The notification id equals the alarm id, so a later notification with the same
                // id replaces this one, and Unregister can cancel it by that id.
                notificationManager.notify(intent.getIntExtra("id", 0), notification);
                Log.d(TAG, "Receive notification succeed!");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.d(TAG, "Receive notification failed, reason: get applicationInfo failed.");
            }
        }
    }

    /**
     * delay is in seconds from now; for example, delay 3600 gives a trigger time one hour ahead.
     * The record is saved as new.
     */
    public void Register(int id, String name, String title, String content, int delay, boolean isRepeat)
    {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        currentTime.add(Calendar.SECOND, delay);
        long triggerTime = currentTime.getTimeInMillis();
        NotificationInfo info = new NotificationInfo(id, name, title, content, triggerTime, isRepeat);
        Log.e(TAG, "Register Notification: id=" + id);
        Register(info, true);
    }

    // Schedules the alarm; new notifications are also persisted so they survive a reboot.
    private static void Register(NotificationInfo info, boolean isNew)
    {
        // Prefers the live Unity activity and falls back to the context from the last received
        // broadcast.
        Context context = UnityPlayer.currentActivity;
        if (context == null)
        {
            context = unityContext;
        }

        Intent alertIntent = new Intent(context, LocalNotification.class);
        alertIntent.putExtra("name", info.Name);
        alertIntent.putExtra("title", info.Title);
        alertIntent.putExtra("content", info.Content);
        alertIntent.putExtra("id", info.Id);
        alertIntent.putExtra("isRepeat", info.IsRepeat);
        // Using info.Id as the request code gives each id its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id, so registering an id again
        // replaces its alarm and extras.
        PendingIntent alertSender = PendingIntent.getBroadcast(context, info.Id, alertIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (info.IsRepeat)
        {
            // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
            // RepeatInterval after TriggerTime.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, info.TriggerTime, RepeatInterval, alertSender);
        }
        else
        {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, info.TriggerTime, alertSender);
        }

        if (isNew)
        {
            // Only fresh registrations are persisted; boot re-registration reuses the stored
            // records.
            SaveNotification(info);
        }

        Log.d(TAG, "Register notification, id: " + info.Id + "  name: " + info.Name + "  title: " + info.Title
                + "  content: " + info.Content + "  triggerTime: " + info.TriggerTime + "  currentTime:"
                + System.currentTimeMillis() + "  isRepeat: " + info.IsRepeat);
    }

    public void SyncNotificationCount(int eventCount)
    {
        Log.d(TAG, "eventCount: " + eventCount);
        // Sets the id ceiling used by boot reload and ClearAll, and persists it so it is available
        // after a restart.
        NotificationCount = eventCount;
        SaveNotificationCount();
    }

    private void SaveNotificationCount()
    {
        Activity activity = UnityPlayer.currentActivity;
        SharedPreferences.Editor editor = activity.getSharedPreferences("Notification", Context.MODE_APPEND)
                .edit();
        editor.putInt("NotificationCount", NotificationCount);
        editor.apply();
    }

    private void LoadNotificationCount(Context context)
    {
        Log.d(TAG, context.getPackageName());
        SharedPreferences sharedPreferences = context.getSharedPreferences("Notification",
                Context.MODE_APPEND);
        NotificationCount = sharedPreferences.getInt("NotificationCount", 0);
    }

    private static void SaveNotification(NotificationInfo info)
    {
        SharedPreferences.Editor editor = UnityPlayer.currentActivity
                .getSharedPreferences("Notification", Context.MODE_APPEND).edit();
        // Record layout for id 5: "5" holds 1 (active) or -1 (disabled), plus "5name", "5title",
        // "5content", "5triggerDelay" and "5isRepeat". "triggerDelay" holds the absolute trigger
        // time, not a delay.
        String key = String.valueOf(info.Id);
        editor.putInt(key, 1);
        editor.putString(key + "name", info.Name);
        editor.putString(key + "title", info.Title);
        editor.putString(key + "content", info.Content);
        editor.putLong(key + "triggerDelay", info.TriggerTime);
        editor.putBoolean(key + "isRepeat", info.IsRepeat);
        editor.apply();
    }

    private static void DisableNotification(Context context, int id)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("Notification", Context.MODE_APPEND)
                .edit();
        // Only the active flag changes; the other fields stay stored but are ignored by
        // LoadAllNotification.
        editor.putInt(String.valueOf(id), -1);
        editor.apply();
    }

    private static ArrayList<NotificationInfo> LoadAllNotification(Context context)
    {
        ArrayList<NotificationInfo> result = new ArrayList<NotificationInfo>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Notification", Context.MODE_APPEND);
        // Ids outside 1..NotificationCount are never loaded. An id with no stored flag reads as -1
        // and is skipped.
        for (int id = 1; id <= NotificationCount; id++)
        {
            String key = String.valueOf(id);
            if (sharedPreferences.getInt(key, -1) != -1)
            {
                // For repeating records, the NotificationInfo constructor moves a past trigger
                // time forward to the next future occurrence.
                NotificationInfo info = new NotificationInfo(id, sharedPreferences.getString(key + "name", ""),
                        sharedPreferences.getString(key + "title", ""), sharedPreferences.getString(key + "content", ""),
                        sharedPreferences.getLong(key + "triggerDelay", 0),
                        sharedPreferences.getBoolean(key + "isRepeat", false));
                result.add(info);
                Log.d(TAG, "Load notification success, id: " + info.Id + "  name: " + info.Name + "  title: "
                        + info.Title + "  content: " + info.Content + "  triggerTime: " + info.TriggerTime
                        + "  currentTime:" + System.currentTimeMillis() + "  isRepeat: " + info.IsRepeat);
            }
        }
        return result;
    }

    public void Unregister(int notificationID)
    {
        Activity activity = UnityPlayer.currentActivity;
        // The intent targets the same component and uses the same request code as in Register.
        // PendingIntent matching ignores extras, so this matches the scheduled alarm and cancels
        // it.
        Intent alertIntent = new Intent(activity, LocalNotification.class);
        PendingIntent alertSender = PendingIntent.getBroadcast(activity, notificationID, alertIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alertSender);

        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes the notification if it is currently shown, then disables the record so it
        // is not restored on boot.
        notificationManager.cancel(notificationID);

        DisableNotification(activity, notificationID);

        Log.d(TAG, "Unregister notification, id: " + notificationID);
    }

    public void ClearAll()
    {
        Log.d(TAG, "ClearAll");
        // A count of 0 means it may not have been loaded in this process yet, so the persisted
        // value is read before scanning.
        if (NotificationCount == 0)
        {
            LoadNotificationCount(UnityPlayer.currentActivity);
        }
        for (int i = 1; i <= NotificationCount; i++)
        {
            Unregister(i);
        }
    }

    static class NotificationInfo
    {
        public NotificationInfo(int id, String name, String title, String content, long triggerTime, boolean isRepeat)
        {
            Id = id;
            Name = name;
            Title = title;
            Content = content;
            // Repeating notifications never keep a trigger time in the past; one-shot times are
            // stored as given.
            TriggerTime = isRepeat ? GetNextRepeatTime(triggerTime) : triggerTime;
            IsRepeat = isRepeat;
        }

        private long GetNextRepeatTime(long triggerTime)
        {
            long currentTime = System.currentTimeMillis();
            // Adds whole days until the time is no longer in the past. For example, now -
            // 90,000,000 becomes now - 3,600,000 after one step, then now + 82,800,000 after a
            // second step.
            while (triggerTime < currentTime)
            {
                triggerTime = triggerTime + RepeatInterval;
            }
            return triggerTime;
        }

        public int Id;
        public String Name;
        public String Title;
        public String Content;
        /**
         * An absolute epoch time in milliseconds.
         */
        public long TriggerTime;
        public boolean IsRepeat;
    }
}
