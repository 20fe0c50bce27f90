// Stand-in for the device's own part that Robolectric only records: the user's answer to a
// permission request, handed in the way the system does, and a started video screen opened with its
// surface. The start and the tests both act through it.
package com.zalbetro.thequeen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.utils.VideoActivity;
import com.yxme.thequeen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class Device {
    /** Answers the activity's last permission request with one result for each permission asked. */
    public static void answerPermissionRequest(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> granted = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(request.requestedPermissions[i]);
            }
        }
        shadowOf(activity.getApplication()).grantPermissions(granted.toArray(new String[0]));
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permission answer"));
    }

    /** Answers the activity's last permission request with the same result for every permission. */
    public static void answerWholePermissionRequest(Activity activity, boolean allow) {
        int[] results = new int[shadowOf(activity).getLastRequestedPermission().requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        answerPermissionRequest(activity, results);
    }

    /** Opens the next video screen the activity started, or returns null when it started none. */
    public static VideoActivity openStartedVideo(Activity activity) {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(VideoActivity.class.getName())) {
                VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
                SurfaceView surfaceView = video.findViewById(R.id.surfaceView);
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                return video;
            }
        }
        return null;
    }
}
