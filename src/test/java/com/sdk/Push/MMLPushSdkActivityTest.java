/*
 * Drives the push component with "push" JSON commands and reads results from the Unity messages
 * and log tags collected by the base class. Launching starts PushService and then IntentService.
 * pushStopService and pushInit stop and start PushService again. Client id, tags, feedback and
 * notification state are checked through their reply cmd or log lines. A payload handed to
 * IntentService is forwarded to Unity as pushReceiveMessageData.
 */
package com.sdk.Push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;
import com.zalbetro.thequeen.GameTestBase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class MMLPushSdkActivityTest extends GameTestBase {

    @Test
    public void pushStartsWithItsServicesAndStops() {
        ShadowApplication application = shadowOf(activity.getApplication());
        // getNextStartedService pops starts in order, so PushService must be started before
        // IntentService.
        assertEquals(PushService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertEquals(IntentService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        send("{\"type\":\"push\",\"cmd\":\"pushStopService\"}");
        assertEquals(PushService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        send("{\"type\":\"push\",\"cmd\":\"pushInit\"}");
        assertEquals(PushService.class.getName(), application.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clientIdIsAnsweredOnceTheSdkHasOne() throws Exception {
        // After a stop there is no client id, so the query only logs an error and sends nothing.
        // After pushInit the reply carries a 32 character id.
        send("{\"type\":\"push\",\"cmd\":\"pushStopService\"}");
        send("{\"type\":\"push\",\"cmd\":\"pushGetClientId\"}");
        assertTrue(received().isEmpty());
        assertTrue(logged("MMLPushSdkActivity", "error: clientId is null"));
        send("{\"type\":\"push\",\"cmd\":\"pushInit\"}");
        send("{\"type\":\"push\",\"cmd\":\"pushGetClientId\"}");
        assertEquals(32, content("pushGetClientIdRet").getString("clientid").length());
    }

    @Test
    public void tagsAreSetAndTheSdksCodeLogged() {
        // Three cases, each with its own log line: an empty list, a duplicated tag, and two
        // distinct tags, which succeed.
        send("{\"type\":\"push\",\"cmd\":\"pushSetTags\",\"params\":{\"tags\":[]}}");
        assertTrue(logged("MMLPushSdkActivity", "设置标签失败, tag 为空"));
        send("{\"type\":\"push\",\"cmd\":\"pushSetTags\",\"params\":{\"tags\":[\"vip\",\"vip\"]}}");
        assertTrue(logged("MMLPushSdkActivity", "设置标签失败, 标签重复"));
        send("{\"type\":\"push\",\"cmd\":\"pushSetTags\",\"params\":{\"tags\":[\"vip\",\"level10\"]}}");
        assertTrue(logged("MMLPushSdkActivity", "设置标签成功"));
    }

    @Test
    public void feedbackReceiptIsSent() {
        send("{\"type\":\"push\",\"cmd\":\"pushSendFeedbackMsg\",\"params\":{\"taskid\":\"t1\",\"messageid\":\"m1\",\"actionid\":\"90001\"}}");
        // The PushManager line shows the three params reached the SDK unchanged, and it is
        // followed by the component's success log.
        assertTrue(logged("PushManager", "feedback taskid=t1 messageid=m1 actionid=90001"));
        assertTrue(logged("MMLPushSdkActivity", "发送自定义回执成功。"));
    }

    @Test
    public void notificationStateIsTheSystemsSetting() throws Exception {
        // Two queries, one before notifications are switched off through the shadow and one after.
        // The replies read "true" then "false", so the state is read from the system on each
        // query.
        send("{\"type\":\"push\",\"cmd\":\"pushGetUserNotificationState\"}");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notificationManager).setNotificationsEnabled(false);
        send("{\"type\":\"push\",\"cmd\":\"pushGetUserNotificationState\"}");
        assertArrayEquals(new String[]{"true", "false"}, contentValues("pushGetUserNotificationStateRet", "enable"));
    }

    @Test
    public void payloadReachesUnity() throws Exception {
        // Builds an IntentService of its own rather than the one started at launch. The UTF-8 JSON
        // bytes must come out unchanged as the "data" string.
        IntentService service = Robolectric.buildService(IntentService.class).create().get();
        service.onReceiveMessageData(service, new GTTransmitMessage("{\"gift\":1}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"gift\":1}", content("pushReceiveMessageData").getString("data"));
    }
}
