// Stand-in for the TalkingData game analytics SDK: logs the session's pause and resume.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA {
    public static void onPause(Activity activity) {
        Log.d("TalkingDataGA", "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.d("TalkingDataGA", "onResume " + activity.getLocalClassName());
    }
}
