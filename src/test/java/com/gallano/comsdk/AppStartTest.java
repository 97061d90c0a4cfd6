/*
 * Drives the app's start-up screens under Robolectric and checks what each one shows, starts or
 * finishes, using UnityHost to move the main looper's clock and to read the log. The splash tests
 * check its image and that MainActivity starts exactly 2000 ms later. The permission tests take
 * PermissionShowActivity through grant, refuse with rationale and refuse for good, faking each
 * answer by granting through the shadow application and then calling onRequestPermissionsResult
 * directly. The last tests start the game through UnityHost.startGame and check the Unity content
 * view, the timing of the splash overlay, the messages the game receives and the lifecycle calls
 * logged under SPGameSdk.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallano.comsdk.JoinPlatform.MCGClientUser;
import com.gallano.comsdk.user.PermissionShowActivity;
import com.gallano.comsdk.user.PermissionUtil;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Robolectric gives each test a fresh application, so permissions granted in one test do not carry
 * over into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The two permissions that PermissionShowActivity is expected to ask for, WRITE first and READ
     * second.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static void assertStarted(Class<?> activity, Activity from) {
        // getNextStartedActivity takes the intent off the queue and returns null when nothing was
        // started, so a missing start fails here with a NullPointerException.
        assertEquals(activity.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashShowsItsLayoutThenStartsMainActivity() {
        // Only create() runs, so the test expects the hand-off to MainActivity to be scheduled by
        // then.
        Activity splash = Robolectric.buildActivity(SplashWelcomActivity.class).create().get();
        // The image is the first child of the content frame, that is, the view given to
        // setContentView.
        ImageView content = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splashwelcom, shadowOf(content.getDrawable()).getCreatedFromResId());
        // Idling 1999 ms and then 1 ms pins the delay to exactly 2000 ms: nothing may start a
        // millisecond early, and MainActivity must start at the 2000th.
        UnityHost.idle(1999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        UnityHost.idle(1);
        assertStarted(MainActivity.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashBroughtToFrontFinishesAtOnce() {
        // BROUGHT_TO_FRONT marks a launch that reopens an existing task; the splash must finish at
        // once and start nothing, even after the full 2000 ms.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity splash = Robolectric.buildActivity(SplashWelcomActivity.class, intent).create().get();
        assertTrue(splash.isFinishing());
        UnityHost.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static ActivityController<PermissionShowActivity> askPermissions() {
        // setup() runs create, start and resume; the 100 ms of idling let any permission request
        // posted by then run.
        ActivityController<PermissionShowActivity> controller = Robolectric.buildActivity(PermissionShowActivity.class).setup();
        UnityHost.idle(100);
        return controller;
    }

    private static void assertAsked(String permission, Activity activity) {
        // Only the latest request is kept, so this checks the most recent ask and not how many
        // asks were made.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtil.PERMISSION_REQUEST_CODE, request.requestCode);
        // Compared as lists, so each request must hold exactly this one permission.
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));
    }

    private static void answer(Activity activity, String permission, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting through the shadow first makes checkSelfPermission agree with the result
            // passed below; a denial leaves the permission ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // Called directly, since Robolectric shows no system permission dialog that a user could
        // answer.
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_REQUEST_CODE, new String[]{permission}, new int[]{result});
    }

    @Test
    public void permissionsAreAskedOneAtATimeThenMainActivityStarts() {
        PermissionShowActivity activity = askPermissions().get();
        assertAsked(WRITE, activity);
        answer(activity, WRITE, PackageManager.PERMISSION_GRANTED);
        // READ is asked only after WRITE has been answered, one permission at a time.
        assertAsked(READ, activity);
        // Still waiting on READ, so the activity must not finish yet.
        assertFalse(activity.isFinishing());
        answer(activity, READ, PackageManager.PERMISSION_GRANTED);
        assertStarted(MainActivity.class, activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsGrantedBeforeStartHandOverAtOnce() {
        // With both granted before the start, create() alone must hand over without asking
        // anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE, READ);
        PermissionShowActivity activity = Robolectric.buildActivity(PermissionShowActivity.class).create().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertStarted(MainActivity.class, activity);
        assertTrue(activity.isFinishing());
        // Opened over a running game: it is not started a second time.
        ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
        // A running task whose base activity is MainActivity stands for a game that is already
        // running; setTasks makes the shadow ActivityManager report it.
        game.baseActivity = new ComponentName(activity, MainActivity.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(game));
        activity = Robolectric.buildActivity(PermissionShowActivity.class).create().get();
        // This time nothing may be started, yet the activity still finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionIsExplainedThenAskedAgain() {
        ActivityController<PermissionShowActivity> controller = askPermissions();
        PermissionShowActivity activity = controller.get();
        // With the rationale flag set, the denial counts as refused once and not for good, which
        // selects the dialog that asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Kept to tell by identity, later on, whether a new request was made.
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(activity, WRITE, PackageManager.PERMISSION_DENIED);
        // The resume after the answer shows no second dialog.
        controller.pause().resume();
        // Exactly one dialog after the denial and the resume, so the resume did not open a second
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The same object: showing the dialog made no new request.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the check below.
        UnityHost.idle(0);
        // A new request object, again for WRITE alone, shows that the click asked again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertAsked(WRITE, activity);
    }

    @Test
    public void permanentlyRefusedPermissionOffersSettingsOrExit() {
        ActivityController<PermissionShowActivity> controller = askPermissions();
        PermissionShowActivity activity = controller.get();
        // No rationale flag is set here, and Robolectric's default is false, so the denial counts
        // as refused for good and the dialog offers the settings.
        answer(activity, WRITE, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("設置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityHost.idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The URI is the package: scheme with the app's package name, as PermissionGoSetting
        // builds it.
        assertEquals("package:com.gallano.comsdk", settings.getDataString());
        // Going to the settings must not close the activity, so the user can return to it.
        assertFalse(activity.isFinishing());
        // Back from settings still refused: offered again.
        controller.pause().stop().restart().resume();
        // A second dialog after restart and resume shows that the check runs again on return while
        // WRITE is still refused.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A fresh activity for the negative button; its dialog is the latest one shown.
        PermissionShowActivity second = askPermissions().get();
        answer(second, WRITE, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        UnityHost.idle(0);
        // The negative choice ends the activity.
        assertTrue(second.isFinishing());
    }

    @Test
    public void mainActivityHostsUnityAndStartsTheChannelSdk() throws Exception {
        // startGame runs the launcher, waits splash_millisecond and sets up MainActivity with the
        // intent that the launcher started.
        MainActivity main = UnityHost.startGame().get();
        assertTrue(shadowOf(main).getContentView() instanceof UnityPlayer);
        assertSame(main, UnityPlayer.currentActivity);
        // By the end of setup the init result is the only message the game has received.
        assertEquals(Arrays.asList("Shell UserExternalCall code=0&msg=initSuccess"), UnityHost.gameMessages());
        assertEquals("1", MCGClientUser.getInstance().AndCall("IsThirdPlatform", ""));
        // onLowMemory is called directly; the test expects the game to receive code 18 in reply.
        main.onLowMemory();
        assertTrue(UnityHost.gameMessages().contains("Shell UserExternalCall code=18&msg=lowMemory"));
    }

    @Test
    public void splashOverlayCoversUnityForItsTime() throws Exception {
        MainActivity main = UnityHost.startGame().get();
        UnityPlayer unity = (UnityPlayer) shadowOf(main).getContentView();
        // The overlay is the first child of the Unity view, laid over the player.
        ImageView overlay = (ImageView) unity.getChildAt(0);
        assertEquals(R.drawable.splashwelcom, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        // With splash_show_time at 1500 ms, as deviceAndAppInfo checks, the overlay must still be
        // there after 1400 ms and gone after 1500 ms.
        UnityHost.idle(1400);
        assertEquals(1, unity.getChildCount());
        UnityHost.idle(100);
        assertEquals(0, unity.getChildCount());
        // The end of the overlay is also reported to the game, with an empty message after the
        // method name.
        assertTrue(UnityHost.gameMessages().contains("Shell SplashEndCall "));
        assertTrue(MCGClientUtil.isShowSplashView);
    }

    @Test
    public void lifecycleReachesThePlatform() throws Exception {
        ActivityController<MainActivity> controller = UnityHost.startGame();
        // After startGame, PermissionUtil.context must be this MainActivity itself.
        assertSame(controller.get(), PermissionUtil.context);
        // Cleared so that the log holds only the lifecycle calls made below.
        ShadowLog.clear();
        // restart runs onRestart and then onStart, which is why both appear between onStop and
        // onResume in the expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                UnityHost.logs("SPGameSdk"));
    }
}
