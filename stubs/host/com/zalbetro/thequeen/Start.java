// The start: plays Unity's script side for the game under Robolectric, which stands in for the
// device. It launches UnityPlayerActivity, hands each JSON line of standard input to UnityCallSystem
// as one command, lets the main looper run, and prints each message that Unity receives. After the
// input ends it waits long enough for the one-second timers and for media to play out. MediaPlayer
// gets media info for the files that exist (a file:// URI as its path) and for the bundled video. An
// exception that a command throws back is printed and the next line read, as Unity does. Like a
// device, it draws in NATIVE graphics mode and runs with the JVM's own process id.
// It also plays the device's user through Device: a started video screen is opened; each dialog
// shown is printed to standard error, and the lines yes / no press its buttons; the lines allow /
// deny answer the last permission request.
package com.zalbetro.thequeen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Game.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Game {
        private static final String UNITY_MESSAGE = "SystemAndUnity.SystemCallUnity ";

        private int printed = 0;
        private AlertDialog shownDialog;

        @Test
        public void play() throws Exception {
            ShadowMediaPlayer.setMediaInfoProvider(Game::mediaInfo);
            ShadowProcess.setPid((int) ProcessHandle.current().pid());
            UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            runLooper();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = input.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("{")) {
                    try {
                        activity.UnityCallSystem(line);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else if (line.equals("yes") || line.equals("no")) {
                    ShadowAlertDialog.getLatestAlertDialog()
                            .getButton(line.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                            .performClick();
                } else if (line.equals("allow") || line.equals("deny")) {
                    Device.answerWholePermissionRequest(activity, line.equals("allow"));
                }
                runLooper();
                if (Device.openStartedVideo(activity) != null) {
                    runLooper();
                }
            }
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            runLooper();
        }

        private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
            String path = ReflectionHelpers.<String>getField(source, "dataSource").replaceFirst("^file://", "");
            if (path.startsWith("android.resource://") || new File(path).exists()) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
            return null;
        }

        private void runLooper() {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf(dialog);
                System.err.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage()
                        + " | yes: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                        + " | no: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            }
            shownDialog = dialog;
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
            for (; printed < logs.size(); printed++) {
                String message = logs.get(printed).msg;
                if (message.startsWith(UNITY_MESSAGE)) {
                    System.out.println(message.substring(UNITY_MESSAGE.length()));
                }
            }
        }
    }
}
