/*
 * Serves the "other" command group that Unity sends as JSON. UnityCallSystem reads the "cmd" field
 * and hands each command to a do* helper, and the helpers reply through SendMessage with a
 * CommandList code and an optional map of strings. OnInit starts a permission request that depends
 * on the channel. On tw and kor, the default video then waits for storage permission, through a
 * retry/exit loop that onRequestPermissionsResult and PermissionDialogAction drive. Avatar
 * selection is a chain of activity results: capture or pick, then crop, then decode and re-save as
 * JPEG, with fields such as customAvatarSavePath, mPhotoTmpPath, cropFile and cropUri carrying
 * state from each request to its callback.
 */
package com.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.utils.CommandList;
import com.utils.MD5Util;
import com.utils.RequestCode;
import com.utils.VideoActivity;
import com.yxme.thequeen.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMLUtilActivity extends MMLBaseActivity {

    /**
     * Shared object that GetInstance creates lazily on the first call and returns on every later
     * call; nothing here resets it.
     */
    private static MMLUtilActivity instance = null;

    /**
     * Path and skip flag from the last default-play command. They are stored before the permission
     * gate so onRequestPermissionsResult can replay playback once a REQUEST_CODE_MUST request is
     * granted.
     */
    private String videoPath = "";
    private boolean allowSkip = false;
    public int videoCurPos = 0;

    /**
     * Where the final avatar JPEG is written; both upload commands set it and doSaveFile reads it.
     * It stays empty until one of those commands runs.
     */
    private String customAvatarSavePath = "";

    /**
     * Camera output file set by doOtherUploadCustomAvatarByPhoto. While it is null no capture has
     * been started, and onActivityResult reports a camera result in that state as a failure.
     */
    private File mPhotoTmpPath = null;
    /**
     * Crop output file and its content URI, both set in cropPicture and read when the
     * REQUEST_CODE_CUT_PHOTO result arrives.
     */
    private File cropFile = null;
    private Uri cropUri = null;

    /**
     * While true, the default-play command on tw and kor checks storage permission first. Only
     * RequestAllPermissions sets it to false, on kor launches after the first one.
     */
    private boolean isPlayVideoWithPermission = true;

    /**
     * Scratch holder that getTotalCpuTime fills with the counters of the first /proc/stat line
     * before summing them.
     */
    private Status cpuStatus = new Status();

    /**
     * Returns true only on the call that finds "isfirst" still 0: it stores 1 and reports a first
     * launch, and later calls read 1 and return false. An exception also returns false, so
     * RequestAllPermissions treats it as a repeat launch and turns the video permission gate off.
     */
    private boolean CheckIsFirstGame() {
        try {
            SharedPreferences sp = mainActivity.getSharedPreferences("GameUtil", Context.MODE_APPEND);
            int localVersion = sp.getInt("isfirst", 0);
            if (localVersion == 0) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("isfirst", 1);
                editor.apply();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first line of cpu0's current scaling-frequency file, trimmed and passed on as
     * text (for example "1804800"). It stays "N/A" when the file cannot be opened or read.
     */
    private String GetCpuFrequency() {
        String result = "N/A";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Samples total CPU ticks and this process's ticks twice, 360 ms apart, and returns the
     * process's share of the elapsed total as a whole-number percent. Example: total goes 1000 to
     * 1400 and process 200 to 260, so 100*60/400 = 15 and the result is "15".
     */
    private String GetCpuUsage() {
        String result = "0";
        try {
            float cpu_time_1 = getTotalCpuTime();
            float app_time_1 = getAppCpuTime();
            // getTotalCpuTime and getAppCpuTime return -1 when their read fails; either failure
            // ends the sample early with "0".
            if (cpu_time_1 < 0 || app_time_1 < 0) {
                return result;
            }
            try {
                // Blocks the calling thread for the sampling window, so the hardware-info reply
                // comes at least 360 ms after the request.
                Thread.sleep(360);
            } catch (Exception e) {
                e.printStackTrace();
            }
            float cpu_time_2 = getTotalCpuTime();
            float app_time_2 = getAppCpuTime();
            // A zero change in total ticks would make the float division give Infinity or NaN;
            // returning "0" here keeps the reply a plain number.
            if (cpu_time_2 < 0 || app_time_2 < 0 || (cpu_time_2 - cpu_time_1) == 0) {
                return result;
            }
            // The int cast truncates, so a share of 14.9 is sent as "14".
            result = String.valueOf((int) (100 * (app_time_2 - app_time_1) / (cpu_time_2 - cpu_time_1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static MMLUtilActivity GetInstance() {
        if (instance == null) {
            instance = new MMLUtilActivity();
        }
        return instance;
    }

    /**
     * Divides the heap this VM has reserved, converted from bytes to KB, by the device's total RAM
     * in KB, times 100, and returns the float as text. Example: a 64 MB heap is 65536 KB; over
     * 4,000,000 KB total that gives about "1.6384".
     */
    private String GetMemoryUsage() {
        String result = "0";
        try {
            long mem = getTotalMemory();
            long freeMem = getAvailableMemory() / 1024;
            // Runtime.totalMemory is the heap the VM has reserved so far, not only the part in
            // use, so the result is the share of RAM this heap has claimed.
            long usedSize = Runtime.getRuntime().totalMemory();
            // The float cast makes the division floating-point. If getTotalMemory returned 0, the
            // result would be the text "Infinity" rather than an exception.
            result = String.valueOf(usedSize / 1024 / (float)mem * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the SIM operator code (MCC followed by MNC) to a fixed label for four listed codes, two
     * of which share a label. Any other code, an empty code or an exception keeps the default
     * label.
     */
    private String GetSimType() {
        String result = "无";
        try {
            TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String simOper = tm.getSimOperator();
            if (simOper != null) {
                if (simOper.equals("46000") || simOper.equals("46002")) {
                    result = "中国移动";
                } else if (simOper.equals("46001")) {
                    result = "中国联通";
                } else if (simOper.equals("46003")) {
                    result = "中国电信";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Write-external-storage is the only permission tw and kor require before the default video
     * plays.
     */
    private boolean IsPassMustPermission() {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Reports root when an su binary exists at either of two fixed system paths; no other location
     * is checked.
     */
    private boolean IsRoot() {
        boolean result = false;
        try {
            File file = new File("/system/bin/su");
            File fileX = new File("/system/xbin/su");
            if (file.exists() || fileX.exists()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runtime permissions exist only from API 23, so earlier devices return at once. The channel
     * picks the flow: tw shows its explanation dialog whenever something is missing, kor shows one
     * only on the first launch, and any other channel requests the common set directly.
     */
    private void RequestAllPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (channel.equals("tw")) {
            RequestForTw();
            return;
        }
        // On kor, the first launch asks with its own explanation; every later launch turns off the
        // permission gate, so the default video plays without any storage check.
        if (channel.equals("kor")) {
            if (CheckIsFirstGame()) {
                RequestForKor();
            } else {
                isPlayVideoWithPermission = false;
            }
            return;
        }
        // Any channel other than tw and kor, including an unrecognized one, ends up here.
        RequestForCommon();
    }

    /**
     * Collects the listed permissions that are not yet granted and requests them all in one system
     * prompt. It returns without a prompt when every one is granted, and an exception is only
     * logged.
     */
    private void RequestForCommon() {
        try {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.RECORD_AUDIO);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.VIBRATE);

            ArrayList<String> reqPermission = new ArrayList<String>();
            for (int i=0;i<permissions.size();i++) {
                String permission = permissions.get(i);
                if (ContextCompat.checkSelfPermission(mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    reqPermission.add(permissions.get(i));
                }
            }

            if (reqPermission.size() == 0) {
                return;
            }

            // requestPermissions takes a String[], so the missing permissions are copied out of
            // the list in order.
            String[] array = new String[reqPermission.size()];
            for (int i=0;i<reqPermission.size();i++) {
                String permission = reqPermission.get(i);
                array[i] = permission;
            }

            // REQUEST_CODE_ASK_ALL is excluded in onRequestPermissionsResult, so denials made here
            // produce no follow-up dialog.
            ActivityCompat.requestPermissions(mainActivity, array, RequestCode.REQUEST_CODE_ASK_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explanation from kor strings for whichever of storage and phone-state is missing.
     * It then shows a dialog with only a confirm button, which requests exactly those permissions
     * under REQUEST_CODE_ASK_ALL. When both are granted, no dialog appears.
     */
    private void RequestForKor() {
        try {
            final Map<String, String> permissionMap = new HashMap<String, String>();
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, mainActivity.getString(R.string.kor_storage_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.READ_PHONE_STATE, mainActivity.getString(R.string.kor_phone_state_permission));
            }
            if (permissionMap.size() == 0) {
                return;
            }

            // The message is the front explanation, a blank line, then one "*"-prefixed line for
            // each missing permission. Empty descriptions are skipped, and because the map is a
            // HashMap the order of the lines is not fixed.
            String contentString = mainActivity.getString(R.string.kor_permission_explain_front) + "\n";
            for (Map.Entry<String, String> m : permissionMap.entrySet()) {
                if (m.getValue().equals(""))
                    continue;
                contentString = contentString + "\n" + "*" + m.getValue();
            }

            final String content = contentString;
            // The dialog must be built on the UI thread, so the build is posted there. The map is
            // final and not changed after posting, so the UI thread sees the same entries.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tips = mainActivity.getString(R.string.kor_tips);
                    String confirmStr = mainActivity.getString(R.string.kor_confirm);
                    // An empty cancel label makes ShowDialog leave out the negative button, and
                    // the dialog cannot be cancelled, so confirm is the only way out.
                    String cancelStr = "";

                    PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
                    String[] permissions = new String[permissionMap.size()];
                    int i = 0;
                    for (Map.Entry<String, String> m : permissionMap.entrySet()) {
                        permissions[i] = m.getKey();
                        i++;
                    }

                    permissionDialogAction.permissions = permissions;
                    permissionDialogAction.requestCode = RequestCode.REQUEST_CODE_ASK_ALL;
                    ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as RequestForKor, but it checks six permissions and uses tw strings, so the
     * confirm button can request up to six at once.
     */
    private void RequestForTw() {
        try {
            final Map<String, String> permissionMap = new HashMap<String, String>();
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, mainActivity.getString(R.string.tw_storage_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.READ_PHONE_STATE, mainActivity.getString(R.string.tw_phone_state_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.CAMERA, mainActivity.getString(R.string.tw_camera_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.RECORD_AUDIO, mainActivity.getString(R.string.tw_record_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, mainActivity.getString(R.string.tw_location_permission));
            }
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Coarse location is requested along with the others but has an empty description,
                // so the message loop skips it and adds no line for it.
                permissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "");
            }

            if (permissionMap.size() == 0) {
                return;
            }

            String contentString = mainActivity.getString(R.string.tw_permission_explain_front) + "\n";
            for (Map.Entry<String, String> m : permissionMap.entrySet()) {
                if (m.getValue().equals(""))
                    continue;
                contentString = contentString + "\n" + "*" + m.getValue();
            }

            final String content = contentString;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tips = mainActivity.getString(R.string.tw_tips);
                    String confirmStr = mainActivity.getString(R.string.tw_confirm);
                    String cancelStr = "";

                    PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
                    String[] permissions = new String[permissionMap.size()];
                    int i = 0;
                    for (Map.Entry<String, String> m : permissionMap.entrySet()) {
                        permissions[i] = m.getKey();
                        i++;
                    }

                    permissionDialogAction.permissions = permissions;
                    permissionDialogAction.requestCode = RequestCode.REQUEST_CODE_ASK_ALL;
                    ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the kor retry/exit dialog for storage alone. UnityCallSystem calls it when the default
     * video is requested without that permission.
     */
    private void RequestMustPermissionForKor() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tips = mainActivity.getString(R.string.kor_tips);
                String content = mainActivity.getString(R.string.kor_close_application);
                String confirmStr = mainActivity.getString(R.string.kor_retry);
                String cancelStr = mainActivity.getString(R.string.kor_exit);

                PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionDialogAction.permissions = permissions;
                // REQUEST_CODE_MUST ties this dialog to the "must" loop. Exit kills the process
                // through PermissionDialogAction.NegativeFunc, Retry asks again, and every denial
                // reopens this dialog.
                permissionDialogAction.requestCode = RequestCode.REQUEST_CODE_MUST;
                ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
            }
        });
    }

    /**
     * tw version of RequestMustPermissionForKor: it uses the same single storage permission and
     * REQUEST_CODE_MUST loop, with tw strings.
     */
    private void RequestMustPermissionForTw() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tips = mainActivity.getString(R.string.tw_tips);
                String content = mainActivity.getString(R.string.tw_close_application);
                String confirmStr = mainActivity.getString(R.string.tw_retry);
                String cancelStr = mainActivity.getString(R.string.tw_exit);

                PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionDialogAction.permissions = permissions;
                permissionDialogAction.requestCode = RequestCode.REQUEST_CODE_MUST;
                ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
            }
        });
    }

    /**
     * Starts the system crop activity on a source image and asks for an 80x80 square JPEG, written
     * to a new file in the external cache. The result arrives as REQUEST_CODE_CUT_PHOTO, and each
     * failure is reported through otherSelectCustomAvatarFailed with the step that failed.
     */
    private void cropPicture(File file) {
        try {
            if (file == null) {
                otherSelectCustomAvatarFailed("MMLUtilActivity: cropPicture, file = null");
                return;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            // The name joins a timestamp to the second with epoch milliseconds, so two crops in
            // the same second still get different file names.
            String fileName = dateFormat.format(new Date()) + "-1-" + System.currentTimeMillis() + ".jpg";

            cropFile = new File(mainActivity.getExternalCacheDir(), fileName);
            // The authority is the package name plus ".provider". getUriForFile throws when no
            // FileProvider with that authority covers the cache directory, and the catch below
            // reports that as a cropPicture failure.
            cropUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName()+".provider", cropFile);
            if (cropFile == null) {
                otherSelectCustomAvatarFailed("MMLUtilActivity: cropPicture, cropFile = null");
                return;
            }

            Uri srcUri = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                srcUri = getImageContentUri(mainActivity, file);
            } else {
                srcUri = Uri.fromFile(file);
            }
            if (srcUri == null) {
                otherSelectCustomAvatarFailed("MMLUtilActivity: cropPicture, srcUri = null");
                return;
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final Uri srcUri2 = srcUri;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(srcUri2, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // aspectX/aspectY ask for a 1:1 box and outputX/outputY for 80x80 pixels.
                    // These are extras the crop app reads; how it applies them depends on the app
                    // that handles the intent.
                    intent.putExtra("outputX", 80);
                    intent.putExtra("outputY", 80);
                    // With return-data false the image is written to EXTRA_OUTPUT instead of
                    // coming back as a bitmap in the result intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);

                    // The intent flags grant access only to the intent's data, which is the source
                    // image. The output URI travels as an extra, so write access to cropUri is
                    // granted separately to every activity that can handle the crop intent.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    List<ResolveInfo> resInfoList = mainActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        mainActivity.grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

                    mainActivity.startActivityForResult(intent, RequestCode.REQUEST_CODE_CUT_PHOTO);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            otherSelectCustomAvatarFailed("MMLUtilActivity: cropPicture");
        }
    }

    /**
     * Sets the clipboard text on the UI thread through the legacy setText(CharSequence) call, then
     * reports success. No failure message is defined for this command.
     */
    private void doOtherCopyContent(final String content) {
        Log.d(TAG, "doOtherCopyContent");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);
                otherCopyContentSuccessful();
            }
        });
    }

    /**
     * Opens VideoActivity with the raw-resource URI and the skip flag. The public
     * otherDefaultVideoPlayFinish sends the matching finished message.
     */
    private void doOtherDefaultPlayVideo(String videoUrl, final boolean allowSkip) {
        Log.d(TAG, "doOtherDefaultPlayVideo video path=" + videoUrl);
        // Always plays the bundled raw video resource; the given path is only logged
        final String resourceUrl = "android.resource://"+getPackageName()+"/"+R.raw.video;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mainActivity, VideoActivity.class);
                intent.putExtra("path", resourceUrl);
                intent.putExtra("allowSkip", allowSkip);
                mainActivity.startActivity(intent);
            }
        });
    }

    /**
     * Schedules otherVideoPlayFinish to run once, 1000 ms later, on the Timer's own background
     * thread; no player is started here.
     */
    private void doOtherPlayVideo() {
        Log.d(TAG, "doOtherPlayVideo");

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                otherVideoPlayFinish();
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    /**
     * On API 23+ it replies true at once when camera and storage are both granted. Otherwise it
     * requests only the missing ones under REQUEST_CODE_ASK_AR, and onRequestPermissionsResult
     * sends the answer. Below API 23 no reply is sent from here.
     */
    private void doOtherRequestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result_camera = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA);
            int result_storage = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ArrayList<String> listPermissionsNeeded = new ArrayList<String>();
            if (result_camera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (result_storage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (listPermissionsNeeded.size() == 0) {
                otherReturnCameraPermission(true);
            } else {
                String[] array = new String[listPermissionsNeeded.size()];
                for (int i=0;i<listPermissionsNeeded.size();i++) {
                    String permission = listPermissionsNeeded.get(i);
                    array[i] = permission;
                }

                ActivityCompat.requestPermissions(mainActivity, array, RequestCode.REQUEST_CODE_ASK_AR);
            }
        }
    }

    /**
     * Runs the three probes one after another, then sends one map. GetCpuUsage alone holds the
     * thread for at least 360 ms.
     */
    private void doOtherRequestHardwareInfo() {
        Log.d(TAG, "doOtherRequestHardwareInfo");
        String cpuUsage = GetCpuUsage();
        String cpuFrequency = GetCpuFrequency();
        String memoryUsage = GetMemoryUsage();
        otherRequestHardwareInfoRet(cpuUsage, cpuFrequency, memoryUsage);
    }

    /**
     * Gathers the root flag, SIM label, hashed device id and channel id, then sends one reply, to
     * which otherRequestSystemInfoRet adds the package name.
     */
    private void doOtherRequestSystemInfo() {
        Log.d(TAG, "doOtherRequestSystemInfo");
        boolean isRoot = IsRoot();
        String simType = GetSimType();
        String deviceIdMd5 = getDeviceIdMd5(mainActivity.getApplicationContext());
        String channelType = mainActivity.GetChannelId();
        otherRequestSystemInfoRet(isRoot, simType, deviceIdMd5, channelType);
    }

    /**
     * Builds "35" followed by the last digit of the length of each of 13 Build strings, so the
     * result is a 15-digit string; for example, a BOARD of length 7 adds "7". Its hashCode becomes
     * the UUID's high 64 bits and the serial's hashCode the low 64 bits. Each int is
     * sign-extended, so each half varies in only 32 bits.
     */
    private void doOtherRequestUUID() {
        String devIdShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 + Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 + Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10;
        String uuid = null;
        try {
            // Build.SERIAL is read by reflection. If the lookup fails or its value is null, the
            // catch logs it and nothing is sent to Unity.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            UUID uuidH = new UUID(devIdShort.hashCode(), serial.hashCode());
            uuid = uuidH.toString();
            Log.d(TAG, "UUID: " + uuid);
            otherReturnUUID(uuid);
        } catch (Exception e) {
            Log.e(TAG, "获取uuid错误。");
        }

    }

    /**
     * Splits the path at the last '/' for the directory and takes the name between that slash and
     * the last '.'. For example, "/a/b/shot.png" gives "/a/b" and "shot". The path must contain a
     * '/' with a '.' after it; otherwise substring throws here, and UnityCallSystem does not catch
     * that.
     */
    private void doOtherSaveScreenShotAsPhoto(final String path) {
        Log.d(TAG, "doOtherSendScreenShotFilePath");

        int index = path.lastIndexOf("/");
        String absolutePath = path.substring(0, index);
        final String fileName = path.substring(index + 1, path.lastIndexOf("."));
        Log.d(TAG, "absolutePath=" + absolutePath + " fileName=" + fileName);

        // After one second, on a Timer thread, copies the image into the gallery under that title,
        // passes the new URI to the media scanner broadcast, and then deletes the original file
        // whether or not the insert worked.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                String insertUrl = "";
                try {
                    // insertImage decodes the file and stores a new copy in the media store, so
                    // deleting path afterwards leaves the gallery copy in place.
                    insertUrl = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), path, fileName, null);
                    Log.e(TAG, String.valueOf(insertUrl));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // insertImage returns null when the gallery refuses the image.
                if (insertUrl != null) {
                    mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(insertUrl)));
                }

                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }

            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    private void doOtherShare() {
        Log.d(TAG, "doOtherShare");
    }

    /**
     * On API 23+ without camera permission, it runs the camera-permission request and returns
     * before saving the path. The capture happens only when the command is sent again after a true
     * reply. Otherwise it stores the destination, points the camera at the fixed cache file and
     * starts capture under REQUEST_CODE_TAKE_PHOTO.
     */
    private void doOtherUploadCustomAvatarByPhoto(String customAvatarSavePath) {
        Log.d(TAG, "doOtherUploadCustomAvatarByPhoto " + customAvatarSavePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result_camera = ContextCompat.checkSelfPermission(mainActivity,Manifest.permission.CAMERA);
            if (result_camera != PackageManager.PERMISSION_GRANTED) {
                doOtherRequestCameraPermission();
                return;
            }
        }

        this.customAvatarSavePath = customAvatarSavePath;

        // This fixed name in external cache is reused, so each capture overwrites the previous
        // one. onActivityResult REQUEST_CODE_TAKE_PHOTO reads it back from this field.
        mPhotoTmpPath = new File(mainActivity.getExternalCacheDir(), "123");
        Uri imageUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName()+".provider", mPhotoTmpPath);
        } else {
            imageUri = Uri.fromFile(mPhotoTmpPath);
        }
        final Uri pathUri = imageUri;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                mainActivity.startActivityForResult(intent, RequestCode.REQUEST_CODE_TAKE_PHOTO);
            }
        });
    }

    /**
     * Stores the destination and opens an image picker: GET_CONTENT below API 19, otherwise
     * OPEN_DOCUMENT, whose document URIs parsePicturePath later resolves to a file path.
     */
    private void doOtherUploadCustomAvatarByPic(String customAvatarSavePath) {
        Log.d(TAG, "doOtherUploadCustomAvatarByPic " + customAvatarSavePath);
        this.customAvatarSavePath = customAvatarSavePath;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                mainActivity.startActivityForResult(intent, RequestCode.REQUEST_CODE_PICK_PHOTO);
            }
        });
    }

    /**
     * Writes buf to customAvatarSavePath after making sure the parent directory exists. The
     * directory is everything up to and including the last '/', so "/x/y/a.jpg" gives "/x/y/". It
     * returns false whenever any step throws.
     */
    private boolean doSaveFile(byte[] buf) {
        try {
            File file = new File(customAvatarSavePath);
            int index = customAvatarSavePath.lastIndexOf("/");
            String path = customAvatarSavePath.substring(0, index+1);
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buf);
            fos.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads ANDROID_ID through Settings.System.getString with the Secure key name. It returns ""
     * only when the lookup throws; otherwise it returns whatever the provider gives, which can be
     * null.
     */
    private String getAndroidId(Context context) {
        String id = "";
        try {
            id = android.provider.Settings.System.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads /proc/<pid>/stat and adds space-separated tokens 13 to 16. In the kernel's stat layout
     * these are this process's user and system ticks plus those of children it has waited for. It
     * returns -1 on any failure so GetCpuUsage can stop early.
     */
    private static long getAppCpuTime() {
        long app_time = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            // Example: tokens "120 40 0 0" give 160. The indexes are counted from a single-space
            // split, so a command name containing a space would shift every one of them.
            app_time = Long.parseLong(toks[13]) + Long.parseLong(toks[14]) + Long.parseLong(toks[15]) + Long.parseLong(toks[16]);
        } catch (Exception e) {
            e.printStackTrace();
            app_time = -1;
        }
        return app_time;
    }

    /**
     * System-wide available RAM in bytes, from ActivityManager; it is 0 when the call throws.
     */
    private long getAvailableMemory() {
        try {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(outInfo);
        return outInfo.availMem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Queries the provider for the "_data" column and returns its value from the first row,
     * usually a file path. It returns null when there is no row, when the column is absent
     * (getColumnIndexOrThrow throws and is caught) or when the query fails. The cursor is closed
     * in finally on every path.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs){
        Cursor cursor = null;
        String result = null;
        try {
            String column = "_data";
            String[] projection={column};
            cursor=context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Uses the IMEI first, then the Wi-Fi MAC, and "default" when both are empty or null. It
     * returns "" only if something outside those helpers throws, since each helper catches its own
     * exceptions.
     */
    private String getDeviceId(Context context) {
        String deviceId = "";
        try {
            if (null != context) {
                deviceId = getImei(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getWifiMac(context);
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "default";
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    private static Uri getImageContentUri(Context context, File imageFile) {
        Uri uri = null;
        try {
            if (context == null || imageFile == null)
                return null;
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns the telephony device id, or "" when context is null or the call throws, for example
     * without phone-state permission. The service can also return null, which getDeviceId handles
     * like an empty value.
     */
    private static String getImei(Context context) {
        String imei = "";
        try {
            if (context == null) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Joins device id, ANDROID_ID and serial with no separator and returns MD5Util's lowercase MD5
     * of the result. Throwable is caught, so even an Error gives "".
     */
    private String getDeviceIdMd5(Context context) {
        String md5 = "";
        try{
            String deviceId = getDeviceId(context);
            String androidId = getAndroidId(context);
            String serialNo = getSerialNo();
            // String concatenation turns a null part into the four letters "null", so a null
            // ANDROID_ID still adds to the hashed input instead of throwing.
            String rawValue = deviceId+androidId+serialNo;
            md5 = MD5Util.md5LowerCase(rawValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Calls the hidden static android.os.SystemProperties.get(String) by reflection for
     * ro.serialno. The Class passed as receiver is ignored, as it is for any static method. Any
     * reflection failure leaves "".
     */
    private String getSerialNo() {
        String serial = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class);
            serial = (String) method.invoke(clz, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Sums seven counters from the aggregate first line of /proc/stat, in clock ticks. That line
     * starts "cpu" followed by two spaces, so a single-space split leaves an empty token at index
     * 1 and the counters start at index 2. Example: "cpu  100 5 50 800 10 1 2" gives 968. It
     * returns -1 when the file cannot be read or a token is not a number.
     */
    private long getTotalCpuTime() {
        long cpu_time = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            // This writes into the shared cpuStatus, so two overlapping calls would interleave
            // their fields.
            cpuStatus.usertime = Long.parseLong(toks[2]);
            cpuStatus.nicetime = Long.parseLong(toks[3]);
            cpuStatus.systemtime = Long.parseLong(toks[4]);
            cpuStatus.idletime = Long.parseLong(toks[5]);
            cpuStatus.iowaittime = Long.parseLong(toks[6]);
            cpuStatus.irqtime = Long.parseLong(toks[7]);
            cpuStatus.softirqtime = Long.parseLong(toks[8]);
            cpu_time = cpuStatus.getTotalTime();
        } catch (Exception e) {
            e.printStackTrace();
            cpu_time = -1;
        }
        return cpu_time;
    }

    /**
     * Takes the first line of /proc/meminfo and removes every non-digit before parsing, so
     * "MemTotal:  3870000 kB" becomes 3870000. That line must contain "MemTotal:". Otherwise
     * substring(-1) throws, which is not an IOException, so it leaves this method and
     * GetMemoryUsage's catch returns "0".
     */
    private long getTotalMemory() {
        String line;
        long totalMemory = 0;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            line = reader.readLine();
            line = line.substring(line.indexOf("MemTotal:"));
            reader.close();

            totalMemory = Integer.parseInt(line.replaceAll("\\D+","")) ;//获得系统总内存，单位是KB
            return totalMemory;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMemory;
    }

    /**
     * Returns the connected Wi-Fi MAC, or "" when context, service or connection info is null.
     * Error is caught as well as Exception, so this lookup cannot break getDeviceId.
     */
    private String getWifiMac(Context context) {

        String wifiMac = "";
        try {
            if (context == null) {
                return "";
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    wifiMac = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return wifiMac;
    }

    /**
     * Authority check for the downloads documents provider. Calling equals on the literal returns
     * false for a null authority instead of throwing.
     */
    private boolean isDownloadsDocumentsUri(Uri uri) {
        try {
            return "com.android.providers.downloads.documents".equals(uri.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Authority check for the external-storage documents provider, whose document ids look like
     * "primary:DCIM/a.jpg".
     */
    private boolean isExternalStorageDocumentsUri(Uri uri) {
        try {
            return "com.android.externalstorage.documents".equals(uri.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Authority check for a photos content provider; for this authority parsePicturePath uses the
     * URI's last path segment as the path.
     */
    private boolean isGooglePhotosContentUri(Uri uri) {
        try {
            return "com.google.android.apps.photos.content".equals(uri.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Authority check for the media documents provider, whose ids look like "image:42".
     */
    private boolean isMediaDocumentsUri(Uri uri) {
        try {
            return "com.android.providers.media.documents".equals(uri.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void otherCopyContentSuccessful() {
        SendMessage(CommandList.cmdOtherCopyContentSuccessful);
    }

    /**
     * The three values are sent exactly as the probes formatted them, such as "15", "1804800" and
     * "1.6384".
     */
    private void otherRequestHardwareInfoRet(String cpuUsage, String cpuFrequency, String memoryUsage) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cpuUsage", cpuUsage);
        map.put("cpuFrequency", cpuFrequency);
        map.put("memoryUsage", memoryUsage);
        SendMessage(CommandList.cmdOtherRequestHardwareInfoRet, map);
    }

    /**
     * Booleans go out as the text "true" or "false", since the map holds only strings.
     */
    private void otherRequestSystemInfoRet(boolean isRootOrJailbreak, String simType, String deviceId, String channelType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("isRootOrJailbreak", isRootOrJailbreak?"true":"false");
        map.put("simType", simType);
        map.put("deviceId", deviceId);
        map.put("channelType", channelType);
        // "deviceId" carries the getDeviceIdMd5 hash, not a raw identifier.
        map.put("packageName", getPackageName());
        SendMessage(CommandList.cmdOtherRequestSystemInfoRet, map);
    }

    /**
     * Both the immediate reply and every branch of the REQUEST_CODE_ASK_AR result send their
     * answer through here.
     */
    private void otherReturnCameraPermission(boolean isOpen) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("isopen", isOpen?"true":"false");
        SendMessage(CommandList.cmdOtherReturnCameraPermission, map);
    }

    /**
     * Reached only after a UUID was built, so "uuid" always holds a value.
     */
    private void otherReturnUUID(String uuid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uuid", uuid);
        SendMessage(CommandList.cmdOtherReturnUUID, map);
    }

    /**
     * Each reason names the step that failed, for example "MMLUtilActivity: cropPicture, srcUri =
     * null", or else the result code.
     */
    private void otherSelectCustomAvatarFailed(String reason) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("reason", reason);
        SendMessage(CommandList.cmdOtherSelectCustomAvatarFailed, map);
    }

    private void otherSelectCustomAvatarSuccessful() {
        SendMessage(CommandList.cmdOtherSelectCustomAvatarSuccessful);
    }

    /**
     * Turns a picker URI into a file path. On API 19+, document URIs are handled by authority:
     * external-storage ids become paths under external storage, download ids are looked up through
     * public_downloads, and media ids query that media table by _ID. Other content URIs read
     * "_data" directly, file URIs give their own path, and any failure returns null.
     */
    @SuppressLint("NewApi")
    private String parsePicturePath(Context context, Uri uri) {
        String path = null;
        try {
            if(context!=null && uri != null) {
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                    if(isExternalStorageDocumentsUri(uri)) {
                        String[] strArr=DocumentsContract.getDocumentId(uri).split(":");
                        String type=strArr[0];
                        // Only the primary volume is resolved; an id from any other volume leaves
                        // path null, which onActivityResult reports as a failure.
                        if("primary".equalsIgnoreCase(type)){
                            path=Environment.getExternalStorageDirectory()+File.separator+strArr[1];
                        }
                    } else if(isDownloadsDocumentsUri(uri)) {
                        String id=DocumentsContract.getDocumentId(uri);
                        // Long.valueOf throws on a non-numeric download id, and the outer catch
                        // then returns null.
                        Uri buri=ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path=getDataColumn(context, buri, null, null);
                    } else if(isMediaDocumentsUri(uri)) {
                        String[] strArr=DocumentsContract.getDocumentId(uri).split(":");
                        String type=strArr[0];
                        Uri buri=null;
                        if("image".equals(type)) {
                            buri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if("video".equals(type)) {
                            buri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if("audio".equals(type)) {
                            buri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        // The selection uses Images._ID, but the column is named "_id" in the
                        // video and audio tables too. An unrecognized type leaves buri null, so
                        // the query fails inside getDataColumn and the path is null.
                        String sel=MediaStore.Images.Media._ID+"=?";
                        String[] selargs=new String[] {strArr[1]};
                        path=getDataColumn(context, buri, sel, selargs);
                    }
                } else if("content".equalsIgnoreCase(uri.getScheme())) {
                    if(isGooglePhotosContentUri(uri)) {
                        // For this authority the last path segment is used as the path without any
                        // lookup.
                        path=uri.getLastPathSegment();
                    } else {
                        path=getDataColumn(context, uri, null, null);
                    }
                } else if("file".equalsIgnoreCase(uri.getScheme())) {
                    path=uri.getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Re-encodes the bitmap to JPEG at quality 100 in memory, then writes the bytes. A null bitmap
     * returns false without touching the disk.
     */
    private boolean saveFile(Bitmap bm) {
        if (bm == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,100,baos);
        return doSaveFile(baos.toByteArray());
    }

    /**
     * Decodes the cropped file, re-encodes it and writes it to customAvatarSavePath. It reports
     * failure at whichever step fails and success only after the write.
     */
    private void setPicToView(String picPath) {

        Bitmap photo = BitmapFactory.decodeFile(picPath);
        if (photo == null) {
            otherSelectCustomAvatarFailed("MMLUtilActivity: setPicToView, photo = null");
            return;
        }
        if(!saveFile(photo)) {
            otherSelectCustomAvatarFailed("MMLUtilActivity: setPicToView, saveFile is false");
            return;
        }
        if (customAvatarSavePath != null) {
            Log.d(TAG, "保存成功:avatar path=" + customAvatarSavePath);
            otherSelectCustomAvatarSuccessful();
        }
    }

    @Override
    public void OnDestroy() {

    }

    /**
     * Runs the base initialization before anything here uses mainActivity or channel, then tags
     * this handler as "other" and starts the permission flow for launch.
     */
    @Override
    public void OnInit(UnityPlayerNativeActivity activity) {
        super.OnInit(activity);
        TAG = "MMLUtilActivity";
        Log.d(TAG, "OnInit");
        cmdType = "other";
        RequestAllPermissions();
    }

    @Override
    public void OnPause() {
    }

    @Override
    public void OnResume() {
    }

    /**
     * Shows a light-themed dialog that cannot be cancelled. An empty title, message or label
     * leaves that part out, so with both labels empty it has no buttons and cannot be closed. The
     * buttons call the action's PositiveFunc or NegativeFunc, and either one closes the dialog.
     * Call it on the UI thread, with all four strings non-null, since each is checked with equals.
     */
    public void ShowDialog(String title, String content, String confirmStr, String cancelStr, final PermissionDialogAction action) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (!title.equals(""))
            builder.setTitle(title);
        if (!content.equals(""))
            builder.setMessage(content);
        if (!confirmStr.equals("")) {
            builder.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (action != null)
                        action.PositiveFunc();
                }
            });
        }

        if (!cancelStr.equals("")) {
            builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (action != null)
                        action.NegativeFunc();
                }
            });
        }

        // The back key and taps outside do not close the dialog, so only a button leaves it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Parses msg as a JSON object and dispatches on its "cmd" string; commands that need data read
     * it from a "params" object, and unknown commands are ignored. Only JSONException is caught. A
     * top-level value that is not an object throws ClassCastException, and runtime exceptions from
     * the handlers also reach the caller.
     */
    @Override
    public void UnityCallSystem(String msg) {
        try {
            JSONTokener jsonTokener = new JSONTokener(msg);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String cmd = jsonObject.getString("cmd");
            Log.d(TAG, "get cmd:"+cmd);
            if (cmd.equals(CommandList.cmd2SysOtherRequestCameraPermission)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysOtherRequestCameraPermission);
                doOtherRequestCameraPermission();
            } else if (cmd.equals(CommandList.cmd2SysOtherRequestUUID)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysOtherRequestUUID);
                doOtherRequestUUID();
            } else if (cmd.equals(CommandList.cmd2SysOtherSendScreenShotFilePath)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysOtherSendScreenShotFilePath);
                JSONObject params = jsonObject.getJSONObject("params");
                String screenShotFilePath = params.getString("path");
                doOtherSaveScreenShotAsPhoto(screenShotFilePath);
            } else if (cmd.equals(CommandList.cmd2SysOtherPlayVideo)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysOtherPlayVideo);
                doOtherPlayVideo();
            } else if (cmd.equals(CommandList.cmd2SysDefaultOtherPlayVideo)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysDefaultOtherPlayVideo);
                JSONObject params = jsonObject.getJSONObject("params");
                // Only the text "true" enables skipping; a JSON boolean true also works, because
                // getString turns it into "true".
                allowSkip = params.getString("allowSkip").equals("true");
                videoPath = params.getString("path");
                if (!isPlayVideoWithPermission) {
                    doOtherDefaultPlayVideo(videoPath, allowSkip);
                    return;
                }
                // tw and kor need storage before playing; every other channel plays at once.
                if (channel.equals("tw") || channel.equals("kor")) {
                    if (IsPassMustPermission()) {
                        Log.d(TAG, "通过必要权限");
                        doOtherDefaultPlayVideo(videoPath, allowSkip);
                    } else {
                        if (channel.equals("tw")) {
                            Log.d(TAG, "未通过必要权限");
                            RequestMustPermissionForTw();
                        } else if (channel.equals("kor")) {
                            Log.d(TAG, "未通过必要权限");
                            RequestMustPermissionForKor();
                        }
                    }
                } else {
                    doOtherDefaultPlayVideo(videoPath, allowSkip);
                }
            } else if (cmd.equals(CommandList.cmd2SysCopyContent)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysCopyContent);
                JSONObject params = jsonObject.getJSONObject("params");
                String content = params.getString("content");
                doOtherCopyContent(content);
            } else if (cmd.equals(CommandList.cmd2SysShare)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysShare);
                doOtherShare();
            } else if (cmd.equals(CommandList.cmd2SysUploadCustomAvatarByPhoto)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysUploadCustomAvatarByPhoto);
                JSONObject params = jsonObject.getJSONObject("params");
                String path = params.getString("path");
                doOtherUploadCustomAvatarByPhoto(path);
            } else if (cmd.equals(CommandList.cmd2SysUploadCustomAvatarByPic)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysUploadCustomAvatarByPic);
                JSONObject params = jsonObject.getJSONObject("params");
                String path = params.getString("path");
                doOtherUploadCustomAvatarByPic(path);
            } else if (cmd.equals(CommandList.cmd2SysRequestSystemInfo)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysRequestSystemInfo);
                doOtherRequestSystemInfo();
            } else if (cmd.equals(CommandList.cmd2SysOtherRequestHardwareInfo)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysOtherRequestHardwareInfo);
                doOtherRequestHardwareInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the host activity's package, which the raw-resource URI and the system-info reply
     * both use.
     */
    public String getPackageName() {
        return mainActivity.getPackageName();
    }

    /**
     * Moves the avatar chain forward: a camera result crops the temp file, a picker result
     * resolves a path and then crops it, and a crop result decodes, re-saves and reports. Each
     * stage checks only for RESULT_CANCELED, so any other result code goes on.
     */
    @Override
    public void onActivityResult(int requestCode, int resCode, Intent data) {
        Log.d(TAG, "code=" + requestCode);
        switch (requestCode) {
            case RequestCode.REQUEST_CODE_TAKE_PHOTO: // From camera
                if (resCode == Activity.RESULT_CANCELED || mPhotoTmpPath == null) {
                    Log.e(TAG, "resCode=" + resCode + " mPhotoTmpPath=" + mPhotoTmpPath);
                    otherSelectCustomAvatarFailed("resCode="+String.valueOf(resCode)+" or mPhotoTmpPath=null");
                } else {
                    // If the camera wrote nothing, then on API 24+ getImageContentUri finds
                    // neither a row nor a file, and cropPicture reports srcUri = null.
                    cropPicture(mPhotoTmpPath);
                }
                break;
            case RequestCode.REQUEST_CODE_PICK_PHOTO: // From Photo Album
                if (resCode == Activity.RESULT_CANCELED || data == null) {
                    Log.e(TAG, "resCode=" + resCode + " data=" + data);
                    otherSelectCustomAvatarFailed("resCode="+String.valueOf(resCode)+" or data=null");
                } else {
                    String filePath = parsePicturePath(mainActivity, data.getData());
                    if (filePath == null) {
                        otherSelectCustomAvatarFailed("onActivityResult: realPath = null");
                    } else {
                        cropPicture(new File(filePath));
                    }
                }
                break;
            case RequestCode.REQUEST_CODE_CUT_PHOTO: // From crop
                if (resCode == Activity.RESULT_CANCELED || cropUri == null) {
                    Log.e(TAG, "resCode=" + resCode + " cropUri=" + cropUri);
                    otherSelectCustomAvatarFailed("resCode="+String.valueOf(resCode)+" or cropUri=null");
                } else {
                    // Reads the file the crop app wrote through cropUri and passes its path on for
                    // decoding and saving.
                    setPicToView(cropFile.getPath());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes each result by request code. ASK_AR answers the camera-permission command, and MUST
     * either starts the video or repeats the storage dialog. ASK_ALL results are dropped, and any
     * other code offers the denied permissions again in a retry/continue dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult");
        // REQUEST_CODE_ASK_AR reports false as soon as camera or storage was denied, and true
        // otherwise.
        if (requestCode == RequestCode.REQUEST_CODE_ASK_AR) {
            // Results for other permissions are ignored, so only camera or storage can cause
            // false. An empty result array skips the loop and reports true.
            for(int i=0;i<permissions.length;i++) {
                String permission = permissions[i];
                boolean isPassed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (permission.equals(Manifest.permission.CAMERA)) {
                    if (!isPassed) {
                        otherReturnCameraPermission(false);
                        return;
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isPassed) {
                        otherReturnCameraPermission(false);
                        return;
                    }
                }
            }
            otherReturnCameraPermission(true);
        } else if (requestCode == RequestCode.REQUEST_CODE_MUST) {
            // An empty grantResults array leaves isPassed true, so playback starts.
            boolean isPassed = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isPassed = false;
                    break;
                }
            }

            // Any denial reopens the retry/exit dialog with REQUEST_CODE_MUST, so the loop lasts
            // until storage is granted or the user exits.
            if (isPassed) {
                // Replays the play request with the path and skip flag that UnityCallSystem saved.
                doOtherDefaultPlayVideo(videoPath, allowSkip);
            } else {
                String tips = "";
                String content = "";
                String cancelStr = "";
                String confirmStr = "";

                if (channel.equals("tw")) {
                    tips = mainActivity.getString(R.string.tw_tips);
                    content = mainActivity.getString(R.string.tw_close_application);
                    confirmStr = mainActivity.getString(R.string.tw_retry);
                    cancelStr = mainActivity.getString(R.string.tw_exit);
                } else if (channel.equals("kor")) {
                    tips = mainActivity.getString(R.string.kor_tips);
                    content = mainActivity.getString(R.string.kor_close_application);
                    confirmStr = mainActivity.getString(R.string.kor_retry);
                    cancelStr = mainActivity.getString(R.string.kor_exit);
                }

                PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
                String[] mustPermissions = new String[1];
                mustPermissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionDialogAction.permissions = mustPermissions;
                permissionDialogAction.requestCode = RequestCode.REQUEST_CODE_MUST;
                ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
            }
        } else if (requestCode != RequestCode.REQUEST_CODE_ASK_ALL) {
            // Only denied permissions are collected; when every one was granted, no dialog is
            // shown.
            ArrayList<String> failPermission = new ArrayList<String>();
            for (int i=0;i<permissions.length;i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    failPermission.add(permissions[i]);
            }

            if (failPermission.size() == 0)
                return;
            String[] array = new String[failPermission.size()];
            failPermission.toArray(array);

            String tips = "";
            String content = "";
            String cancelStr = "";
            String confirmStr = "";

            if (channel.equals("tw")) {
                tips = mainActivity.getString(R.string.tw_tips);
                content = mainActivity.getString(R.string.tw_permission_explain_back);
                cancelStr = mainActivity.getString(R.string.tw_goon);
                confirmStr = mainActivity.getString(R.string.tw_retry);
            } else if (channel.equals("kor")) {
                tips = mainActivity.getString(R.string.kor_tips);
                content = mainActivity.getString(R.string.kor_permission_explain_back);
                cancelStr = mainActivity.getString(R.string.kor_goon);
                confirmStr = mainActivity.getString(R.string.kor_retry);
            }

            PermissionDialogAction permissionDialogAction = new PermissionDialogAction();
            permissionDialogAction.permissions = array;
            // Keeping the same requestCode means Retry asks again under this code, so each new
            // denial reopens this dialog. The continue button does nothing, because NegativeFunc
            // acts only for REQUEST_CODE_MUST.
            permissionDialogAction.requestCode = requestCode;

            ShowDialog(tips, content, confirmStr, cancelStr, permissionDialogAction);
        }
    }

    /**
     * Sends the finished message for the default video, with no payload.
     */
    public void otherDefaultVideoPlayFinish() {
        SendMessage(CommandList.cmdOtherDefaultPlayFinished);
    }

    /**
     * doOtherPlayVideo calls this from its Timer thread, so in that case SendMessage runs off the
     * UI thread.
     */
    public void otherVideoPlayFinish() {
        SendMessage(CommandList.cmdOtherOnVideoPlayFinished);
    }

    /**
     * Holds what a dialog button acts on. Positive re-requests the permissions with requestCode,
     * and negative exits the process only for REQUEST_CODE_MUST.
     */
    class PermissionDialogAction {
        /**
         * Permissions to request again when the positive button is pressed.
         */
        public String[] permissions;
        /**
         * Request code for that new request; it decides which branch of onRequestPermissionsResult
         * handles the answer.
         */
        public int requestCode;

        /**
         * Starts a new system permission request, whose result comes back to
         * onRequestPermissionsResult under requestCode.
         */
        public void PositiveFunc() {
            ActivityCompat.requestPermissions(mainActivity, permissions, requestCode);
        }

        /**
         * System.exit(0) ends the whole process, Unity included, without running activity
         * teardown. For any other request code the button only closes the dialog.
         */
        public void NegativeFunc() {
            if (requestCode == RequestCode.REQUEST_CODE_MUST) {
                System.exit(0);
                return;
            }
        }
    }

    /**
     * The seven counters from the aggregate cpu line of /proc/stat, in clock ticks, filled by
     * getTotalCpuTime.
     */
    class Status {
        //CPU
        public long idletime;
        public long iowaittime;
        public long irqtime;
        public long nicetime;
        public long softirqtime;
        public long systemtime;
        public long usertime;

        /**
         * Adds all seven fields, idle included, so the result is total elapsed CPU time across
         * cores rather than busy time; GetCpuUsage divides by how much it changes between two
         * samples.
         */
        public long getTotalTime() {
            return usertime + nicetime + systemtime + idletime + iowaittime + irqtime + softirqtime;
        }
    }
}
