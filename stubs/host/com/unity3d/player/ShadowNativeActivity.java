// Stand-in for the Unity engine's native library under Robolectric: NativeActivity.onCreate would
// load it through the dex class loader, which the JVM does not have, so only Activity.onCreate runs.
package com.unity3d.player;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Shadow.directlyOn(realActivity, Activity.class, "onCreate",
                ClassParameter.from(Bundle.class, savedInstanceState));
    }
}
