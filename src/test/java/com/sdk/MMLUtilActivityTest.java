/*
 * Checks how the game activity asks for permissions at start-up in each region, and how it answers
 * "other" commands. Start-up requests use code 294, camera requests 293 and the retry after a
 * refusal 0x123, and the tests answer them through Device. The avatar tests run the capture, pick
 * and crop activities by hand: they write the images those activities would write and feed their
 * results back. GalleryProvider stands in for the media store where the game inserts images. Other
 * tests cover the device ids, UUID, screenshots, video, clipboard and the component types that
 * answer nothing.
 */
package com.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yxme.sdk.YxmeSDK;
import com.zalbetro.thequeen.Device;
import com.zalbetro.thequeen.GameTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MMLUtilActivityTest extends GameTestBase {
    @Before
    public void setUpDevice() {
        // FileProvider keeps its roots per process; each test's device has new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The device's gallery as an app that targets SDK 28 sees it: a new image may name its file,
     * which Robolectric's own media provider refuses.
     */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Counts inserted images, so the first insert gets id 1, the next 2, and so on.
         */
        private int lastId = 0;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query finds no images: a cursor with only the _ID column and no rows.
            return new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given content URI with the new id appended, for example .../1 for the
            // first image.
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed for any update, so a change to an inserted image always
            // counts as done.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports that nothing was deleted.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }
    }

    /** A gallery that refuses every new image. */
    public static class RefusingGalleryProvider extends GalleryProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null URI is what the game gets when the gallery refuses to insert.
            return null;
        }
    }

    private void grant(String... permissions) {
        // Grants on the application, so the activity started by GameTestBase sees the permissions
        // too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles after the click so whatever the button's handler posts, such as a permission
        // request, has run before the test checks.
        idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void writeImage(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Writes a real 8 by 8 PNG whatever the file is named, so later steps that decode the
        // image have valid data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void commonStartUpAsksOnceForWhatIsMissing() {
        grant(Manifest.permission.VIBRATE, Manifest.permission.CAMERA);
        launchAs("cn");
        // CAMERA and VIBRATE are already granted, and the single start-up request still names 6
        // permissions.
        assertEquals(294, lastRequest().requestCode);
        assertEquals(6, lastRequest().requestedPermissions.length);
        // A granted permission is not asked for again.
        assertFalse(Arrays.asList(lastRequest().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void twStartUpExplainsThenAsks() {
        // Without launchAs the game starts with the regional setup whose explanation dialog is in
        // traditional Chinese; the request follows only after its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertTrue(dialogMessage().startsWith("遊戲需要以下權限："));
        assertTrue(dialogMessage().contains("*相機：拍攝頭像"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(294, lastRequest().requestCode);
        assertEquals(6, lastRequest().requestedPermissions.length);
    }

    @Test
    public void korAsksOnItsFirstLaunchOnlyAndThenPlaysWithoutTheGate() throws Exception {
        launchAs("kor");
        // The Korean setup also explains first, but asks for only 2 permissions.
        assertEquals("알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(294, lastRequest().requestCode);
        assertEquals(2, lastRequest().requestedPermissions.length);

        // Clearing the shadow's dialogs makes a null latest dialog mean that the second launch
        // showed none.
        ShadowAlertDialog.reset();
        launchAs("kor");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        send("{\"type\":\"other\",\"cmd\":\"otherDefaultPlayVideo\",\"params\":{\"allowSkip\":\"false\",\"path\":\"v.mp4\"}}");
        // With no dialog in the way, a command works at once: the video activity is started.
        assertEquals("com.utils.VideoActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedRequestOffersRetryOrContinue() {
        send("{\"type\":\"chat\",\"cmd\":\"chatStartRecord\",\"params\":{\"localUrl\":\"/tmp/v/a.amr\"}}");
        // A refusal of a feature's request is answered with a dialog offering a retry and a
        // continue button.
        Device.answerWholePermissionRequest(activity, false);
        assertEquals("部分權限未開啟，部分功能可能無法使用。", dialogMessage());
        assertEquals("繼續", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x123, lastRequest().requestCode);
        // The retry asks again, under 0x123, for only the permission that was refused.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, lastRequest().requestedPermissions);
    }

    @Test
    public void deniedStartUpRequestShowsNoDialog() {
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog startUpDialog = ShadowAlertDialog.getLatestAlertDialog();
        Device.answerWholePermissionRequest(activity, false);
        idle();
        // A refused start-up request shows no retry dialog: the latest dialog is still the
        // start-up one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == startUpDialog);
    }

    @Test
    public void cameraPermissionIsReportedAtOnceOrAfterTheResult() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"otherRequestCameraPermission\"}");
        assertEquals(293, lastRequest().requestCode);
        // Nothing is answered until the permission result comes in.
        assertTrue(received().isEmpty());
        // The first result grants one of the two requested permissions and denies the other, which
        // is reported as isopen false.
        Device.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        send("{\"type\":\"other\",\"cmd\":\"otherRequestCameraPermission\"}");
        // The second request names only WRITE_EXTERNAL_STORAGE, the permission still missing.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, lastRequest().requestedPermissions);
        Device.answerWholePermissionRequest(activity, true);
        send("{\"type\":\"other\",\"cmd\":\"otherRequestCameraPermission\"}");
        // Once everything is granted, the third request is answered at once without a new request:
        // answers false, true, true.
        assertEquals(3, received("otherReturnCameraPermission").size());
        assertArrayEquals(new String[]{"false", "true", "true"}, contentValues("otherReturnCameraPermission", "isopen"));
    }

    @Test
    public void avatarByPhotoIsTakenCroppedAndSaved() throws Exception {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        File saved = new File(activity.getFilesDir(), "avatar/me.jpg");
        send("{\"type\":\"other\",\"cmd\":\"otherUploadCustomAvatarByPhoto\",\"params\":{\"path\":\"" + saved + "\"}}");
        // The first send only asks for the permissions; the capture starts on the second send,
        // after they are granted.
        assertEquals(293, lastRequest().requestCode);
        Device.answerWholePermissionRequest(activity, true);
        send("{\"type\":\"other\",\"cmd\":\"otherUploadCustomAvatarByPhoto\",\"params\":{\"path\":\"" + saved + "\"}}");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's part: the photo is written where the game asked.
        writeImage(new File(activity.getExternalCacheDir(), "123"));
        // The capture result carries no data; the game reads the photo from the file it named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The crop is started by work posted after the capture result, so the looper must run
        // before the crop intent exists.
        idle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's part: the cropped image is written to the output it was given.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output's last path segment names the file in the external cache where the
        // cropped image is expected.
        writeImage(new File(activity.getExternalCacheDir(), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(1, received("otherSelectCustomAvatarSuccessful").size());
        // Success is answered once and the cropped image is saved at the requested path.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void avatarStepsThatAreCancelledFail() throws Exception {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        grant(Manifest.permission.CAMERA);
        send("{\"type\":\"other\",\"cmd\":\"otherUploadCustomAvatarByPhoto\",\"params\":{\"path\":\"/tmp/a.jpg\"}}");
        // Cancelling the capture is the first failure.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        send("{\"type\":\"other\",\"cmd\":\"otherUploadCustomAvatarByPic\",\"params\":{\"path\":\"/tmp/a.jpg\"}}");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Cancelling the picker is the second failure.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        send("{\"type\":\"other\",\"cmd\":\"otherUploadCustomAvatarByPic\",\"params\":{\"path\":\"/tmp/a.jpg\"}}");
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeImage(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        idle();
        // A picked image leads to a crop, and cancelling that crop is the third failure.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // Failures arrive in the order the steps were cancelled, each naming the result code and
        // the value that was missing.
        assertArrayEquals(new String[]{"resCode=0 or mPhotoTmpPath=null", "resCode=0 or data=null", "resCode=0 or cropUri=null"},
                contentValues("otherSelectCustomAvatarFailed", "reason"));
    }

    @Test
    public void systemInfoHashesTheDeviceIds() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted so the game can read this IMEI.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // A device answers the moved-to-secure ANDROID_ID from Settings.System too; Robolectric only
        // does so when it is put there.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Reads the serial the same way the device reports it, because the expected id includes
        // it.
        String serial = ReflectionHelpers.callStaticMethod(Class.forName("android.os.SystemProperties"), "get",
                ReflectionHelpers.ClassParameter.from(String.class, "ro.serialno"));
        send("{\"type\":\"other\",\"cmd\":\"otherRequestSystemInfo\"}");
        JSONObject info = content("otherRequestSystemInfoRet");
        byte[] digest = MessageDigest.getInstance("MD5").digest(("358240051111110" + "a1b2c3" + serial).getBytes(StandardCharsets.UTF_8));
        // The device id is the MD5 of IMEI, then ANDROID_ID, then serial, concatenated. BigInteger
        // with sign 1 keeps the digest positive, and %032x pads it to 32 hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), info.getString("deviceId"));
        assertEquals(String.valueOf(YxmeSDK.CHANNEL), info.getString("channelType"));
        assertEquals("com.yxme.thequeen", info.getString("packageName"));
        assertEquals("false", info.getString("isRootOrJailbreak"));
        // No SIM is set up, so the SIM type is 无.
        assertEquals("无", info.getString("simType"));
    }

    @Test
    public void hardwareInfoIsReported() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"otherRequestHardwareInfo\"}");
        JSONObject info = content("otherRequestHardwareInfoRet");
        // The parse calls check only that the values are numbers: an integer CPU usage and a
        // decimal memory usage. A failed parse throws and fails the test.
        Integer.parseInt(info.getString("cpuUsage"));
        Float.parseFloat(info.getString("memoryUsage"));
        // The CPU frequency is only required to be present, whatever its value.
        assertTrue(info.has("cpuFrequency"));
    }

    @Test
    public void uuidIsStableForTheDevice() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"otherRequestUUID\"}");
        send("{\"type\":\"other\",\"cmd\":\"otherRequestUUID\"}");
        String uuid = received("otherReturnUUID").get(0).getJSONObject("content").getString("uuid");
        // The UUID is lowercase hex in the 8-4-4-4-12 form.
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second request gives the same UUID.
        assertEquals(uuid, received("otherReturnUUID").get(1).getJSONObject("content").getString("uuid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotGoesToTheGalleryAndIsDeleted() throws Exception {
        sendScreenShotAndWaitTillDeleted();
        // A gallery that accepts the image is followed by a media scanner broadcast.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotTheGalleryRefusesIsNotScannedButDeleted() throws Exception {
        Robolectric.setupContentProvider(RefusingGalleryProvider.class, MediaStore.AUTHORITY);
        sendScreenShotAndWaitTillDeleted();
        // When the gallery refuses the image no scan is broadcast, yet the shot is still deleted.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    private void sendScreenShotAndWaitTillDeleted() throws Exception {
        File shot = new File(activity.getCacheDir(), "shots/shot1.png");
        assertTrue(shot.getParentFile().mkdirs());
        writeImage(shot);
        send("{\"type\":\"other\",\"cmd\":\"otherSendScreenShotFilePath\",\"params\":{\"path\":\"" + shot + "\"}}");
        // The file still exists when send returns, so deleting it happens off the test's thread,
        // after the send.
        assertTrue(shot.exists());
        // Polls for up to 50 times 100 ms, five seconds in all, for the file to go.
        for (int i = 0; i < 50 && shot.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(shot.exists());
        // Runs main-looper tasks queued meanwhile before the caller checks broadcasts.
        idle();
    }

    @Test
    public void playVideoFinishesASecondLater() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"cmdOtherPlayVideo\"}");
        // Nothing is answered right after the command; the finish comes later.
        assertTrue(received().isEmpty());
        // Waits, through GameTestBase, until the finish has arrived.
        waitFor("cmdOtherOnVideoPlayFinished");
        assertEquals(1, received("cmdOtherOnVideoPlayFinished").size());
    }

    @Test
    public void copiedContentIsOnTheClipboard() throws Exception {
        send("{\"type\":\"other\",\"cmd\":\"otherCopyContent\",\"params\":{\"content\":\"invite-42\"}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is on the system clipboard, and success is answered once.
        assertEquals("invite-42", clipboard.getText().toString());
        assertEquals(1, received("otherCopyContentSuccessful").size());
    }

    @Test
    public void ignoringComponentsAndShareSendNothing() throws Exception {
        for (String type : new String[]{"sms", "pay", "feedback", "ad"}) {
            // Any command of these component types is accepted and answered with nothing.
            send("{\"type\":\"" + type + "\",\"cmd\":\"anything\",\"params\":{}}");
        }
        send("{\"type\":\"other\",\"cmd\":\"otherShare\"}");
        assertTrue(logged("MMLUtilActivity", "doOtherShare"));
        // Sharing only logs; neither it nor the ignored types answer anything.
        assertTrue(received().isEmpty());
    }
}
