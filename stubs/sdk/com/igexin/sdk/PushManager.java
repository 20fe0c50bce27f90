// Stand-in for the push SDK's manager. initialize starts the given service and gives the install a
// client id, kept in the app's preferences; setTag checks its tags as the SDK's codes say.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * No push server is reached here: initialize makes the client id locally as a random UUID kept in
 * the igexin preferences, where the real SDK has it assigned by its server after registering.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    private boolean running = false;
    private Class<?> pushService;
    private Class<?> intentService;
    private long lastTagTime = -1;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        pushService = serviceClass;
        context.startService(new Intent(context, serviceClass));
        SharedPreferences preferences = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        if (preferences.getString("clientid", null) == null) {
            preferences.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        running = true;
        Log.d(TAG, "initialize " + serviceClass.getName());
    }

    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentService = serviceClass;
        context.startService(new Intent(context, serviceClass));
        Log.d(TAG, "registerPushIntentService " + serviceClass.getName());
    }

    public String getClientid(Context context) {
        if (!running) {
            return null;
        }
        return context.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
    }

    /**
     * The stub only checks and logs the tags and never reports the outcome to the registered
     * intent service through onReceiveCommandResult, which the real SDK does for the given sn.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (!running) {
            return 20004;
        }
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        if (tags.length > 200) {
            return 20001;
        }
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            if (!names.add(tag.getName())) {
                return 20003;
            }
        }
        long now = SystemClock.elapsedRealtime();
        if (lastTagTime >= 0 && now - lastTagTime < 1000) {
            return 20002;
        }
        lastTagTime = now;
        Log.d(TAG, "setTag sn=" + sn + " tags=" + names);
        return 0;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (!running || taskid == null || taskid.isEmpty() || messageid == null || messageid.isEmpty()) {
            return false;
        }
        Log.d(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
        return true;
    }

    public void stopService(Context context) {
        running = false;
        if (pushService != null) {
            context.stopService(new Intent(context, pushService));
        }
        if (intentService != null) {
            context.stopService(new Intent(context, intentService));
        }
        Log.d(TAG, "stopService");
    }
}
