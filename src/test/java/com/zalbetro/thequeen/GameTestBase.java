package com.zalbetro.thequeen;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;

import com.sdk.MMLUtilActivity;
import com.yxme.thequeen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Launches the game activity and reads what it sends to Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static final String UNITY_MESSAGE = "SystemAndUnity.SystemCallUnity ";

    protected UnityPlayerActivity activity;

    @Before
    public void launchGame() {
        activity = launch(UnityPlayerActivity.class);
    }

    /** Launches the game as the given channel's build, whose channel string says so. */
    protected void launchAs(String channel) {
        ChannelBuildActivity.channel = channel;
        activity = launch(ChannelBuildActivity.class);
    }

    private <T extends UnityPlayerActivity> T launch(Class<T> activityClass) {
        // The "other" component is a process-wide singleton; a new process starts without one.
        ReflectionHelpers.setStaticField(MMLUtilActivity.class, "instance", null);
        T launched = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return launched;
    }

    protected void send(String json) {
        activity.UnityCallSystem(json);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message Unity has received, oldest first. */
    protected static List<JSONObject> received() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(UNITY_MESSAGE)) {
                messages.add(new JSONObject(item.msg.substring(UNITY_MESSAGE.length())));
            }
        }
        return messages;
    }

    /** The messages Unity has received with this cmd, oldest first. */
    protected static List<JSONObject> received(String cmd) throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (JSONObject message : received()) {
            if (message.getString("cmd").equals(cmd)) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** The value under key in the content of each message with this cmd, oldest first. */
    protected static String[] contentValues(String cmd, String key) throws Exception {
        List<JSONObject> messages = received(cmd);
        String[] values = new String[messages.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = messages.get(i).getJSONObject("content").getString(key);
        }
        return values;
    }

    /** The content of the one message with this cmd; fails unless there is exactly one. */
    protected static JSONObject content(String cmd) throws Exception {
        List<JSONObject> messages = received(cmd);
        if (messages.size() != 1) {
            throw new AssertionError(cmd + " received " + messages.size() + " times: " + received());
        }
        return messages.get(0).optJSONObject("content");
    }

    /** Runs the main looper until a message with this cmd arrives from a timer thread. */
    protected static void waitFor(String cmd) throws Exception {
        for (int i = 0; i < 50 && received(cmd).isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The game built for another channel: only its channel string differs. */
    public static class ChannelBuildActivity extends UnityPlayerActivity {
        static String channel;
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.channel ? channel : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
