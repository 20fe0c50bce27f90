/*
 * Checks the launched game activity. Unity's player view must be the first child of the content
 * view, and every component type must be registered in activityMap. UnityCallSystem must route a
 * JSON command by its "type" to that component, while an unknown or missing type sends nothing to
 * Unity. The channel id must come from YxmeSDK.CHANNEL, and key, focus and lifecycle events must
 * reach Unity and the tracking logs.
 */
package com.zalbetro.thequeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.yxme.sdk.YxmeSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UnityPlayerNativeActivityTest extends GameTestBase {

    @Test
    public void startRegistersEveryComponentAndShowsUnity() throws Exception {
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                instanceof com.unity3d.player.UnityPlayer);
        // The nine type keys the launch must register; the type string is the assertion message,
        // so a failure names the missing one.
        for (String type : new String[]{"other", "channel", "chat", "push", "sms", "pay", "feedback", "ad", "track"}) {
            assertTrue(type, UnityPlayerNativeActivity.activityMap.containsKey(type));
        }
        assertTrue(logged("TrackingIO", "init appKey=thequeen-reyun-key channelId=" + YxmeSDK.CHANNEL));
        assertTrue(logged("PushManager", "initialize com.sdk.Push.PushService"));
    }

    @Test
    public void commandReachesTheComponentItsTypeNames() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"otherRequestUUID\"}");
        // 36 characters is the length of a UUID's hyphenated text form.
        assertEquals(36, content("otherReturnUUID").getString("uuid").length());
        send("{\"type\":\"push\",\"cmd\":\"pushGetClientId\"}");
        assertEquals("push", received("pushGetClientIdRet").get(0).getString("type"));
    }

    @Test
    public void unknownTypeIsLoggedAndDropped() throws Exception {
        send("{\"type\":\"nope\",\"cmd\":\"otherRequestUUID\"}");
        assertTrue(logged("UnityCallSystem", "Command type unknown. type=nope"));
        assertTrue(received().isEmpty());
    }

    @Test
    public void commandWithoutTypeIsDropped() throws Exception {
        // Without "type" the command must be dropped; only the absence of any Unity message is
        // checked.
        send("{\"cmd\":\"otherRequestUUID\"}");
        assertTrue(received().isEmpty());
    }

    @Test
    public void channelIdIsTheChannelSdks() {
        assertEquals(String.valueOf(YxmeSDK.CHANNEL), activity.GetChannelId());
    }

    @Test
    public void inputAndLifecycleReachUnityAndComponents() {
        // Clearing the log means the checks below match only lines these calls produce, not lines
        // from the launch.
        ShadowLog.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onWindowFocusChanged(false);
        // A second activity is built and then paused and resumed. Its lines land under the same
        // log tags the checks read.
        org.robolectric.Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().resume();
        assertTrue(logged("Unity", "injectEvent"));
        assertTrue(logged("Unity", "windowFocusChanged false"));
        assertTrue(logged("TalkingDataGA", "onPause"));
        assertTrue(logged("Unity", "resume"));
    }
}
