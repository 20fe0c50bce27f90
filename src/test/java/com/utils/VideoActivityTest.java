/*
 * Checks the default video command from sending to the end of playback. The game activity starts
 * VideoActivity with the path and allowSkip, Device.openStartedVideo builds it and gives it its
 * surface, and the screen plays through a shadow MediaPlayer whose media info each test registers.
 * Playback ending, skipping, a data source that throws, and a lost surface followed by a new one
 * must each send exactly one "otherDefaultPlayFinished" and finish the screen. Without storage
 * permission, the game activity first shows a dialog and requests permission with code 290, and it
 * starts the video only after a grant.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sdk.MMLUtilActivity;

import com.yxme.thequeen.R;
import com.zalbetro.thequeen.Device;
import com.zalbetro.thequeen.GameTestBase;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class VideoActivityTest extends GameTestBase {
    /**
     * The path the screen must receive. It is also the key for the shadow's media info and
     * exceptions, so they apply to what the screen opens.
     */
    private static final String VIDEO = "android.resource://com.yxme.thequeen/2131034112";

    private void playDefaultVideo(boolean allowSkip) {
        send("{\"type\":\"other\",\"cmd\":\"otherDefaultPlayVideo\",\"params\":{\"allowSkip\":" + allowSkip + ",\"path\":\"intro.mp4\"}}");
    }

    /** Opens the screen the game started, with the bundled video's media info. */
    private VideoActivity openVideoScreen() {
        // A 1000 ms video with no preparation delay, registered before the screen is opened so
        // that its player finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoActivity video = Device.openStartedVideo(activity);
        assertEquals(VIDEO, video.getIntent().getStringExtra("path"));
        // Runs the work the screen posted while opening, so playback has begun before the test
        // goes on.
        idle();
        return video;
    }

    private static void press(int button) {
        // Clicks the button on the latest dialog, then idles so the click's posted effects happen
        // before any checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void defaultVideoPlaysToItsEndThenCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        playDefaultVideo(false);
        VideoActivity video = openVideoScreen();
        // With allowSkip false the skip view stays hidden, and nothing has reached Unity yet.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.finish).getVisibility());
        assertTrue(received().isEmpty());
        // Two seconds of looper time pass the 1000 ms length, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, received("otherDefaultPlayFinished").size());
        assertTrue(video.isFinishing());
    }

    @Test
    public void skipButtonEndsTheVideoOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        playDefaultVideo(true);
        VideoActivity video = openVideoScreen();
        View skip = video.findViewById(R.id.finish);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // A second click must not report the end again: exactly one finished message is expected.
        skip.performClick();
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, received("otherDefaultPlayFinished").size());
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoThatCannotBeOpenedStillClosesTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting this data source throws, so the finished message is already there after the idle
        // in openVideoScreen, with no time advanced.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(VIDEO)),
                new IOException("unreadable"));
        playDefaultVideo(false);
        VideoActivity video = openVideoScreen();
        assertEquals(1, received("otherDefaultPlayFinished").size());
        assertTrue(video.isFinishing());
    }

    @Test
    public void lostSurfaceFreesThePlayerAndTheNextOneResumesThere() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        playDefaultVideo(false);
        VideoActivity video = openVideoScreen();
        // 400 ms of playback, so the position is 400 when the surface goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        MediaPlayer first = ReflectionHelpers.getField(video, "mediaPlayer");
        SurfaceHolder holder = ((SurfaceView) video.findViewById(R.id.surfaceView)).getHolder();
        SurfaceHolder.Callback callback = ReflectionHelpers.getField(video, "callback");
        // Losing the surface must release the first player (state END) and save its position, 400,
        // in MMLUtilActivity's videoCurPos.
        callback.surfaceDestroyed(holder);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(400, MMLUtilActivity.GetInstance().videoCurPos);

        // A new surface gives a new player that resumes at the saved 400 ms. The remaining 600 ms
        // end within the next second, producing one finished message and releasing the second
        // player.
        callback.surfaceCreated(holder);
        idle();
        MediaPlayer second = ReflectionHelpers.getField(video, "mediaPlayer");
        assertEquals(400, second.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, received("otherDefaultPlayFinished").size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void withoutStorageTwAsksUntilGrantedThenPlays() throws Exception {
        // No permission is granted here. The dialog's positive button requests permission with
        // code 290. A denial brings the same dialog back with no video started, and a grant starts
        // the video with allowSkip still true.
        playDefaultVideo(true);
        assertEquals("未取得儲存權限，遊戲無法執行。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("退出", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(290, shadowOf(activity).getLastRequestedPermission().requestCode);
        Device.answerWholePermissionRequest(activity, false);
        idle();
        assertEquals("未取得儲存權限，遊戲無法執行。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Device.openStartedVideo(activity) == null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(290, shadowOf(activity).getLastRequestedPermission().requestCode);

        Device.answerWholePermissionRequest(activity, true);
        idle();
        assertTrue(Device.openStartedVideo(activity).getIntent().getBooleanExtra("allowSkip", false));
    }
}
