/*
 * Sends channel and track commands to the game activity as JSON text and checks what comes back
 * through GameTestBase. It checks the collected answers, the log lines of YxmeUser, YxmePay,
 * UDAgent and TrackingIO, and the dialogs shown. Role commands fill a cached role: later records
 * take roleId and serverId from that cache and name, level and time from their own params. Logout
 * empties the cache. The YxmeUser and YxmePay switches that tests flip are put back after each
 * test.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.yxme.sdk.plugin.YxmePay;
import com.yxme.sdk.plugin.YxmeUser;
import com.zalbetro.thequeen.GameTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MMLChannelSdkActivityTest extends GameTestBase {
    /**
     * Creates role r1 on server 7; the later records in a test reuse these two ids from the cached
     * role.
     */
    private static final String CREATE_ROLE = "{\"type\":\"channel\",\"cmd\":\"channelCreateRole\",\"params\":"
            + "{\"roleId\":\"r1\",\"serverId\":\"7\",\"roleName\":\"Anna\",\"roleLevel\":\"1\",\"createTime\":\"1600000000\"}}";
    /**
     * Carries roleLevel 3 but no roleId or serverId, so a pay record can only take those from a
     * role cached earlier in the same test.
     */
    private static final String PAY = "{\"type\":\"channel\",\"cmd\":\"channelPay\",\"params\":{\"remain\":\"60\","
            + "\"amount\":\"6\",\"productId\":\"p1\",\"productName\":\"Gems\",\"productDes\":\"60 gems\",\"roleName\":\"Anna\","
            + "\"roleLevel\":\"3\",\"roleVip\":\"0\",\"orderId\":\"o-1\",\"extension\":\"x\",\"createTime\":\"1600000000\"}}";
    /**
     * Names Anna at level 3 but no role id, so the quit record shows roleID=无 unless a role was
     * cached.
     */
    private static final String QUIT = "{\"type\":\"channel\",\"cmd\":\"channelQuitGame\",\"params\":{\"content\":\"Leave?\","
            + "\"yes\":\"Yes\",\"no\":\"No\",\"roleName\":\"Anna\",\"roleLevel\":\"3\",\"createTime\":\"1600000000\"}}";

    @After
    public void restoreChannel() {
        // Resets every switch the tests change, so one test's refusal, support flag or payment
        // state does not carry into the next.
        YxmeUser.getInstance().setAuthRefused(false);
        YxmeUser.getInstance().setSupport("logout", true);
        YxmeUser.getInstance().setSupport("exit", false);
        YxmePay.getInstance().setPaid(false);
    }

    @Test
    public void loginAnswersWithTheAuthenticatedAccount() throws Exception {
        send("{\"type\":\"channel\",\"cmd\":\"channelLogin\"}");
        JSONObject account = content("channelLoginSuccessful");
        assertFalse(account.getString("token").isEmpty());
        // The channel's user id is the uid with "yx" in front, for example uid 123 gives yx123.
        assertEquals("yx" + account.getString("uid"), account.getString("sdkUserId"));
        assertTrue(logged("YxmeUser", "showAccountCenter"));
    }

    @Test
    public void refusedAuthenticationFailsTheLogin() throws Exception {
        // With authentication refused, the login answers exactly one failure and no success.
        YxmeUser.getInstance().setAuthRefused(true);
        send("{\"type\":\"channel\",\"cmd\":\"channelLogin\"}");
        assertEquals(1, received("channelLoginFail").size());
        assertTrue(received("channelLoginSuccessful").isEmpty());
    }

    @Test
    public void logoutClearsTheCachedRole() throws Exception {
        send(CREATE_ROLE);
        send("{\"type\":\"channel\",\"cmd\":\"channelLogout\"}");
        assertEquals(1, received("channelLogoutSuccessful").size());
        send("{\"type\":\"channel\",\"cmd\":\"channelLevelUpStatistics\",\"params\":{\"name\":\"Anna\",\"level\":\"2\",\"createTime\":\"5\"}}");
        // After logout the record has roleID=无 and serverID=0: the r1/7 cached by CREATE_ROLE is
        // gone, while name, level and time come from this command.
        assertTrue(logged("UDAgent", "dataType=4 roleID=无 roleName=Anna roleLevel=2 serverID=0 serverName=无 roleCreateTime=5"));
    }

    @Test
    public void logoutWithoutChannelSupportAnswersNothing() throws Exception {
        YxmeUser.getInstance().setSupport("logout", false);
        send("{\"type\":\"channel\",\"cmd\":\"channelLogout\"}");
        // Without logout support nothing is answered at all, neither success nor failure.
        assertTrue(received().isEmpty());
    }

    @Test
    public void roleRecordsCarryTheCachedRole() throws Exception {
        send("{\"type\":\"channel\",\"cmd\":\"channelLevelUpStatistics\",\"params\":{\"name\":\"\",\"level\":\"\",\"createTime\":\"\"}}");
        // Empty params are recorded as 无 for text fields and 0 for the numeric roleCreateTime and
        // serverID.
        assertTrue(logged("UDAgent", "dataType=4 roleID=无 roleName=无 roleLevel=无 serverID=0 serverName=无 roleCreateTime=0"));
        send(CREATE_ROLE);
        // serverName repeats the serverId, here 7, because the command carries no server name.
        assertTrue(logged("UDAgent", "dataType=2 roleID=r1 roleName=Anna roleLevel=1 serverID=7 serverName=7 roleCreateTime=1600000000"));
        send("{\"type\":\"channel\",\"cmd\":\"channelEnterGame\",\"params\":{\"roleId\":\"r2\",\"serverId\":\"8\",\"name\":\"Bea\",\"level\":\"2\",\"createTime\":\"1\"}}");
        assertTrue(logged("UDAgent", "dataType=3 roleID=r2 roleName=Bea roleLevel=2 serverID=8 serverName=8 roleCreateTime=1"));
        send("{\"type\":\"channel\",\"cmd\":\"channelLevelUpStatistics\",\"params\":{\"name\":\"Bea\",\"level\":\"3\",\"createTime\":\"1\"}}");
        // The level-up keeps r2 and server 8 from the enter-game command, so entering a game
        // replaces the role cached by CREATE_ROLE.
        assertTrue(logged("UDAgent", "dataType=4 roleID=r2 roleName=Bea roleLevel=3 serverID=8"));
    }

    @Test
    public void unpaidOrderFailsAfterItsRecord() throws Exception {
        send(CREATE_ROLE);
        send(PAY);
        // The pay record (dataType=6) mixes the cached r1 and server 7 with the order's own name,
        // level 3 and order id.
        assertTrue(logged("UDAgent", "dataType=6 roleID=r1 roleName=Anna roleLevel=3 serverID=7 serverName=7 roleCreateTime=1600000000 orderId=o-1"));
        // The order's price is its amount 6 and its coin count is remain 60, sold as one unit to
        // the cached role r1.
        assertTrue(logged("YxmePay", "orderID=o-1 productId=p1 productName=Gems productDesc=60 gems price=6 coinNum=60 buyNum=1 roleId=r1"));
        // With payment unset the order ends in exactly one failure, after its record and the pay
        // call were logged.
        assertEquals(1, received("channelPayFailed").size());
        assertTrue(received("channelPaySuccessful").isEmpty());
    }

    @Test
    public void paidOrderSucceedsWithItsOrderId() throws Exception {
        YxmePay.getInstance().setPaid(true);
        send(PAY);
        // Success echoes the order id from the command's params.
        assertEquals("o-1", content("channelPaySuccessful").getString("orderId"));
        assertTrue(received("channelPayFailed").isEmpty());
    }

    @Test
    public void quitThroughTheGamesDialog() throws Exception {
        // Without SDK exit support, quitting shows the game's own dialog, titled with the game
        // name.
        send(QUIT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Queen", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button cancels: no quit record is written and the activity stays open.
        assertFalse(logged("UDAgent", "dataType=5"));
        assertFalse(activity.isFinishing());

        send(QUIT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes the quit record before the activity finishes; roleID is 无 because no
        // role was created in this test.
        assertTrue(logged("UDAgent", "dataType=5 roleID=无 roleName=Anna roleLevel=3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitThroughTheSdksExitWhereSupported() throws Exception {
        YxmeUser.getInstance().setSupport("exit", true);
        AlertDialog startUpDialog = ShadowAlertDialog.getLatestAlertDialog();
        send(QUIT);
        // The latest dialog is still the one from start-up, so no quit dialog was shown when the
        // SDK handles the exit.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == startUpDialog);
        assertTrue(logged("UDAgent", "dataType=5"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commandMissingAKeyIsDropped() throws Exception {
        send("{\"type\":\"channel\",\"cmd\":\"channelCreateRole\",\"params\":{\"roleId\":\"r1\"}}");
        // A command without all of its params is dropped before any record is written.
        assertFalse(logged("UDAgent", "dataType=2"));
    }

    @Test
    public void trackCommandsReachTheTracker() throws Exception {
        send("{\"type\":\"track\",\"cmd\":\"trackRegister\",\"params\":{\"accountId\":\"a1\"}}");
        send("{\"type\":\"track\",\"cmd\":\"trackLogin\",\"params\":{\"accountId\":\"a1\"}}");
        String pay = "\"params\":{\"transactionId\":\"t1\",\"paymentType\":\"card\",\"currencyType\":\"CNY\",\"currencyAmount\":\"6.00\"}}";
        send("{\"type\":\"track\",\"cmd\":\"trackPayStart\"," + pay);
        send("{\"type\":\"track\",\"cmd\":\"trackPayFinish\"," + pay);
        assertTrue(logged("TrackingIO", "register accountId=a1"));
        assertTrue(logged("TrackingIO", "login accountId=a1"));
        // The amount text 6.00 reaches the tracker as a number and is printed back as 6.0.
        assertTrue(logged("TrackingIO", "paymentStart transactionId=t1 paymentType=card currencyType=CNY currencyAmount=6.0"));
        assertTrue(logged("TrackingIO", "payment transactionId=t1 paymentType=card currencyType=CNY currencyAmount=6.0"));

        // An amount that is not a number drops the event instead of throwing back to Unity.
        String unreadable = pay.replace("6.00", "six").replace("t1", "t2");
        send("{\"type\":\"track\",\"cmd\":\"trackPayStart\"," + unreadable);
        send("{\"type\":\"track\",\"cmd\":\"trackPayFinish\"," + unreadable);
        // Neither t2 event reaches the tracker.
        assertFalse(logged("TrackingIO", "transactionId=t2"));
    }
}
