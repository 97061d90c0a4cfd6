package com.gallano.comsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.utils.MCGClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the app's two hosts under Robolectric: Android, which starts the launcher activity and the
 * MainActivity that it starts, and the Unity game, which sends each line "Function value" of the
 * file named by -Dcalls to MCGClientUser.AndCall. It prints the app's log, where every message
 * that the game receives shows as "UnitySendMessage object method message", and each answer.
 * Run: mvn -B test -Dtest=UnityHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** Starts the launcher activity, lets the splash time pass and builds the activity it started. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> startGame() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(Long.parseLong(MResource.getStringByName("splash_millisecond")));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages logged under the tag since the log was last cleared. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the game has received, each as "object method message". */
    public static List<String> gameMessages() {
        List<String> messages = new ArrayList<>();
        for (String message : logs("Unity")) {
            if (message.startsWith("UnitySendMessage ")) {
                messages.add(message.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        startGame();
        idle(Long.parseLong(MCGClientUtil.getInstance().getSplashShowTime()));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] call = line.split(" ", 2);
            String value = call.length > 1 ? call[1] : "";
            String answer = MCGClientUser.getInstance().AndCall(call[0], value);
            idle(0);
            System.out.println(">>> AndCall(" + call[0] + ", " + value + ") answered \"" + answer + "\"");
        }
        ShadowLog.stream = null;
    }
}
