/*
 * Calls MCGClientUser.AndCall the way the game does, with one function name and one string value
 * at a time, and checks each answer and its effects: the messages the game receives, read through
 * UnityHost.gameMessages, the lines logged under tags such as SPGameSdk, FBTools and MCSDK, the
 * views added to MainActivity, and the state of shadowed system services and started intents.
 * Every test begins with the game started by UnityHost.startGame and the log cleared, so only what
 * the test's own calls produce is seen. Device values are planted in Robolectric's shadow services
 * and then read back through AndCall. The last test calls MCGWidget, MCGClientUserCallback and
 * FacebookTool directly, without going through AndCall.
 */
package com.gallano.comsdk.JoinPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.gallano.comsdk.MResource;
import com.gallano.comsdk.MainActivity;
import com.gallano.comsdk.SplashWelcomActivity;
import com.gallano.comsdk.UnityHost;
import com.gallano.comsdk.user.FacebookTool;
import com.gallano.comsdk.user.PermissionUtil;
import com.springgame.sdk.model.fb.ActivityBean;
import com.springgame.sdk.model.fb.FBTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndCallTest {
    /**
     * The MainActivity of this test, used for its window, its views and its system services.
     */
    private MainActivity main;

    @Before
    public void startGame() throws Exception {
        main = UnityHost.startGame().get();
        // Cleared after the start, so the init message and the start-up log lines do not reach
        // later assertions.
        ShadowLog.clear();
    }

    private static String call(String function, String value) {
        return MCGClientUser.getInstance().AndCall(function, value);
    }

    /**
     * Prefixes each message with the object and method that results reach the game on; e.g.
     * "code=0&msg=initSuccess" becomes "Shell UserExternalCall code=0&msg=initSuccess".
     */
    private static List<String> results(String... messages) {
        List<String> results = new ArrayList<>();
        for (String message : messages) {
            results.add("Shell UserExternalCall " + message);
        }
        return results;
    }

    @Test
    public void platformQueries() {
        // A new bridge, as at a first start, has no signed-in user yet.
        MCGClientUser first = new MCGClientUser();
        // Init runs on the new instance before it is queried; with nobody signed in, the session
        // id is the "1001|" prefix with nothing after it.
        first.AndCall("Init", "");
        assertEquals("", first.AndCall("GetUserId", ""));
        assertEquals("1001|", first.AndCall("GetSessionId", ""));
        // These calls go through the shared instance from getInstance, not through the one built
        // above.
        assertEquals("", call("getGameChannelId", ""));
        assertEquals("", call("GetGameId", ""));
        assertEquals("true", call("getIsInitSDK", ""));
        assertEquals("1", call("IsThirdPlatform", ""));
        assertEquals("1", call("NeedStartMovie", ""));
        // An unknown function answers "" rather than throwing.
        assertEquals("", call("NoSuchFunction", "{}"));
    }

    @Test
    public void needStartMovieIsOffOnlyForFalse() {
        // Kept so that the overriding Resources below reuse the real assets, metrics and
        // configuration.
        final Resources resources = main.getResources();
        // MResource is pointed at a wrapper whose every string is "false", so NeedStartMovie reads
        // "false" and answers "0".
        MResource.init(new ContextWrapper(main) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "false";
                    }
                };
            }
        });
        assertEquals("0", call("NeedStartMovie", ""));
        // A lookup that fails keeps the movie on.
        MResource.init(new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        });
        // getIdentifier finds nothing in an unknown package and returns 0, so getString throws,
        // and the answer falls back to "1".
        assertEquals("1", call("NeedStartMovie", ""));
    }

    @Test
    public void accountSignsInAndOut() {
        // Init is called again here, so its initSuccess message is the first message after the
        // clear.
        call("Init", "");
        // A value that is not JSON still signs the user in, so Login must not require JSON.
        call("Login", "not json");
        String user = call("GetUserId", "");
        String session = call("GetSessionId", "");
        assertTrue(user.length() > 0);
        // Once signed in, the session id keeps the "1001|" prefix and has more after it.
        assertTrue(session.startsWith("1001|") && session.length() > 5);
        call("Login", "{\"server\":\"1\"}");
        // Signing in again keeps the same user id but gives a new session id.
        assertEquals(user, call("GetUserId", ""));
        assertNotEquals(session, call("GetSessionId", ""));
        call("Logout", "");
        call("SwitchAccount", "");
        // Each of the two logins, the Logout and the SwitchAccount sends one message;
        // SwitchAccount sends the same code 7 as Logout.
        assertEquals(results("code=0&msg=initSuccess", "code=2&msg=登录成功", "code=2&msg=登录成功",
                "code=7&msg=用户登出", "code=7&msg=用户登出"), UnityHost.gameMessages());
    }

    @Test
    public void payHandsTheOrderToBillingWhichAnswersUnpaid() {
        // The game sends capitalised field names; the test expects them renamed to the billing's
        // keys, with Order_Id filling both extension and game_order_id.
        call("Pay", "{\"Total_Fee\":\"0.99\",\"Order_Id\":\"o1\",\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Role_Level\":\"10\","
                + "\"Product_IAPId\":\"gem60\",\"Product_Name\":\"60 gems\",\"Server_Id\":\"1\",\"Server_Name\":\"S1\"}");
        // The first SPGameSdk line is "purchasing " followed by the order; both sides are compared
        // as parsed JSON, so the order of the keys does not matter.
        String purchase = UnityHost.logs("SPGameSdk").get(0);
        assertEquals(JSON.parseObject("{\"amount\":\"0.99\",\"extension\":\"o1\",\"game_order_id\":\"o1\",\"game_role_id\":\"r1\","
                + "\"game_role_level\":\"10\",\"game_role_name\":\"Hero\",\"goods_id\":\"gem60\",\"goods_name\":\"60 gems\","
                + "\"server_id\":\"1\",\"server_name\":\"S1\"}"), JSON.parseObject(purchase.substring("purchasing ".length())));
        // Under Robolectric the billing answers that nothing was paid, which shows as "pay fail"
        // under MCSDK.
        assertTrue(UnityHost.logs("MCSDK").contains("pay fail"));
    }

    @Test
    public void submitDataHandsEnteredAndCreatedRoles() {
        String role = "\"Server_Id\":\"1\",\"Server_Name\":\"S1\",\"Role_Level\":\"10\",\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\"}";
        // Enter_Server is expected as type 1 and Create_Role as type 2; Level_Up hands nothing on,
        // so only two lines are expected.
        call("SubmitData", "{\"Data_Type\":\"Enter_Server\"," + role);
        call("SubmitData", "{\"Data_Type\":\"Create_Role\"," + role);
        call("SubmitData", "{\"Data_Type\":\"Level_Up\"," + role);
        // Compared as plain text, so the key order here must match the logged line exactly.
        String expected = "{\"role_id\":\"r1\",\"role_level\":\"10\",\"role_name\":\"Hero\",\"server_id\":\"1\",\"server_name\":\"S1\",\"type\":";
        assertEquals(Arrays.asList("setRoleInfo " + expected + "1}", "setRoleInfo " + expected + "2}"), UnityHost.logs("SPGameSdk"));
    }

    @Test
    public void exitAndToolBar() {
        // Both tool-bar calls answer "" and send nothing to the game; Exit sends the one message
        // expected below.
        assertEquals("", call("ShowToolBar", ""));
        assertEquals("", call("HideToolBar", ""));
        call("Exit", "");
        assertEquals(results("code=50000&msg=touch_exit|1"), UnityHost.gameMessages());
    }

    private List<WebView> webViews() {
        // Web views are added to the content frame beside the Unity view, so they are looked for
        // there.
        ViewGroup content = main.findViewById(android.R.id.content);
        List<WebView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                views.add((WebView) content.getChildAt(i));
            }
        }
        return views;
    }

    @Test
    public void webViewOpensOverTheGameAndCloses() {
        assertEquals("1", call("OpenWebView", "https://example.com/notice"));
        assertEquals("1", call("OpenWebView", "https://example.com/event"));
        // The second open replaced the first: one web view remains, holding the second URL.
        assertEquals(1, webViews().size());
        assertEquals("https://example.com/event", shadowOf(webViews().get(0)).getLastLoadedUrl());
        call("CloseWebView", "");
        // Closing removes it from the content frame.
        assertEquals(0, webViews().size());
    }

    @Test
    public void deviceAndAppInfo() {
        // The values are planted in Robolectric's shadow services before the matching calls read
        // them.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf(main.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimOperator("46692");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // GetNetworkState answers getTypeName(), so the name is set by reflection to get "WIFI"
        // back.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);

        assertEquals(Build.VERSION.RELEASE, call("GetSystemVersion", ""));
        assertEquals("02:1a:2b:3c:4d:5e", call("GetMacAddress", ""));
        assertEquals("46692", call("GetSimType", ""));
        assertEquals("WIFI", call("GetNetworkState", ""));
        // With no active network the answer is "NONE".
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("NONE", call("GetNetworkState", ""));
        assertEquals("com.gallano.comsdk", call("GetAppPackageName", ""));
        assertEquals("comsdk", call("GetAppName", ""));
        assertEquals("1.0", call("GetVersionName", ""));
        assertEquals("1", call("GetVersionCode", ""));
        assertEquals(JSON.parseObject("{\"packageName\":\"com.gallano.comsdk\",\"appName\":\"comsdk\",\"versionName\":\"1.0\",\"versionCode\":\"1\"}"),
                JSON.parseObject(call("GetAllAppInfo", "")));
        // GetGetuiId answers the client id, a 36-character UUID, and the same one on the second
        // call because init keeps it.
        String id = call("GetGetuiId", "");
        assertEquals(36, id.length());
        assertEquals(id, call("GetGetuiId", ""));
        // The splash_show_time resource, returned as a string.
        assertEquals("1500", call("getSplashShowTime", ""));
    }

    @Test
    public void clipboardBrightnessAndRestart() {
        call("CopyToClipy", "ABC-123");
        assertEquals("ABC-123", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        call("SetScreenBrightness", "0.5");
        // 0.5 reaches the window's attributes unchanged.
        assertEquals(0.5f, main.getWindow().getAttributes().screenBrightness, 0);
        call("SetScreenBrightness", "bright");
        // A value that does not parse as a float leaves -1 in place, the platform's value for no
        // override.
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0);
        call("RestartApplication", "");
        // The restart goes through the application; its component is the launcher,
        // SplashWelcomActivity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashWelcomActivity.class.getName(), restart.getComponent().getClassName());
        // Masked so that only the two flags restartApplication adds are compared, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // ShadowProcess records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void logRecordCarriesTheUser() {
        call("setLogUser", "player1");
        // The record arrives as JSON with name, reason and stackTrace fields.
        call("putLogRecord", "{\"name\":\"NullPointerException\",\"reason\":\"boom\",\"stackTrace\":\"at Game.update\"}");
        List<ShadowLog.LogItem> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MCSDK")) {
            if (item.type == Log.ERROR) {
                errors.add(item);
            }
        }
        // Exactly one error line under MCSDK, and it holds the user set before as well as all
        // three fields.
        assertEquals(1, errors.size());
        for (String part : new String[]{"player1", "NullPointerException", "boom", "at Game.update"}) {
            assertTrue(errors.get(0).msg.contains(part));
        }
    }

    @Test
    public void cameraAndVoiceLocks() {
        // The camera answers "" here, and the voice answers "lock" until RECORD_AUDIO is granted,
        // as the last line shows.
        assertEquals("", call("getIsCameraLock", ""));
        // Never asked: asked, with no settings dialog.
        assertEquals("lock", call("getIsVoiceLock", ""));
        // No dialog on the first ask; instead, a permission request with PermissionUtil's code is
        // made.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionUtil.PERMISSION_REQUEST_CODE, first.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, first.requestedPermissions[0]);
        // Refused for good: the settings dialog.
        assertEquals("lock", call("getIsVoiceLock", ""));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The same request object: the second call made no new ask.
        assertSame(first, shadowOf(main).getLastRequestedPermission());
        // Refused once: asked again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With the rationale flag set, the permission counts as refused once, so a new request
        // replaces the first.
        assertEquals("lock", call("getIsVoiceLock", ""));
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once granted, the answer is "" and the lock is off.
        assertEquals("", call("getIsVoiceLock", ""));
    }

    @Test
    public void eventsReachTheirTracker() {
        // Each pair holds an event key and the SPGameSdk method name the test expects for it,
        // spelled exactly as it is logged.
        String[][] events = {{"AF_LEVEL_ACHIEVED", "afLevelAchieved"}, {"AF_TUTORIAL_COMPLETION", "afTurorialCompletion"},
                {"AF_ACHIEVEMENT_UNLOCKED", "afAchievementUnlocked"}, {"AF_SUBSCRIBE", "afSubscribe"}, {"AF_CREATE_ROLE", "afCreaterole"},
                {"AF_FIRSTBUY", "afFirstpay"}, {"AF_DAILY_CHECK", "afDailycheck"}};
        List<String> expected = new ArrayList<>();
        for (String[] event : events) {
            call("AF_EVENT_UPLOAD", "{\"eventKey\":\"" + event[0] + "\",\"eventValue\":\"v-" + event[0] + "\"}");
            // Each event logs its method name followed by its eventValue.
            expected.add(event[1] + " v-" + event[0]);
        }
        call("AF_EVENT_UPLOAD", "{\"eventKey\":\"AF_TRACKING_REVENUE\",\"eventValue\":\"0.99\",\"orderId\":\"o1\","
                + "\"productName\":\"60 gems\",\"productId\":\"gem60\",\"currencyType\":\"USD\"}");
        // The revenue event logs its five fields joined by commas: value, orderId, productName,
        // productId and currencyType.
        expected.add("afPurchase 0.99,o1,60 gems,gem60,USD");
        assertEquals(expected, UnityHost.logs("SPGameSdk"));
    }

    @Test
    public void countryShareUserCentreAndHistory() {
        // The country code comes from the first locale of the configuration.
        assertEquals(main.getResources().getConfiguration().getLocales().get(0).getCountry(), call("getCountryCode", ""));
        call("AppShare", "");
        // AppShare logs "Successful" under the review tag.
        assertEquals(Arrays.asList("Successful"), UnityHost.logs("review"));
        // isBindEmail answers "0" before the user centre is opened and "1" after it.
        assertEquals("0", call("isBindEmail", ""));
        call("Login", "");
        // Cleared after Login, so only the user centre's message is seen.
        ShadowLog.clear();
        call("OPEN_SDK_USER_CENTER", "");
        assertEquals(results("code=50000&msg=updateEmailBind"), UnityHost.gameMessages());
        assertEquals("1", call("isBindEmail", ""));
        call("loginHistroy", "");
        assertEquals(Arrays.asList("loginHistroy"), UnityHost.logs("SPGameSdk"));
    }

    @Test
    public void facebookActivities() {
        // FBTools.FB_TOOLS is a shared static, so its list is emptied both before and after the
        // test.
        FBTools.FB_TOOLS.activities.clear();
        for (String n : new String[]{"1", "2"}) {
            ActivityBean activity = new ActivityBean();
            activity.type = "t" + n;
            activity.status = "s" + n;
            activity.id = "i" + n;
            activity.share_url = "u" + n;
            activity.fb_link = "l" + n;
            FBTools.FB_TOOLS.activities.add(activity);
        }
        call("GET_FACEBOOK_ACTIVITY_LIST", "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"roleName\":\"Hero\",\"type\":\"2\"}");
        // Each activity becomes type,status,id,share_url,fb_link, and the activities are joined
        // with #.
        assertEquals(results("code=50000&msg=resultFaceBookAct|t1,s1,i1,u1,l1#t2,s2,i2,u2,l2"), UnityHost.gameMessages());
        // activityId "07" is logged as 7, so the id is read as a number before it is handed on.
        call("FACEBOOK_ACTIVITY_OPEN_LIKE", "{\"pageId\":\"p1\",\"url\":\"https://example.com/page\",\"activityId\":\"07\"}");
        call("FACEBOOK_ACTIVITY_OPEN_SHARE", "{\"url\":\"https://example.com/share\",\"activityId\":\"8\"}");
        call("FACEBOOK_ACTIVITY_OPEN_INVITE", "{\"url\":\"https://example.com/invite\",\"activityId\":\"9\"}");
        call("FACEBOOK_ACTIVITY_GET_AWARD", "{\"activityId\":\"10\"}");
        FBTools.FB_TOOLS.activities.clear();
        // Each FACEBOOK_ACTIVITY call logs its FBTools method and arguments; the list type "2" and
        // the role fields go to getActivityList.
        assertEquals(Arrays.asList("getActivityList 2 role=r1,s1,Hero", "openLike p1,https://example.com/page,7",
                "shareContent https://example.com/share,8", "openInvitableFriends https://example.com/invite,9", "getAward 10"), UnityHost.logs("FBTools"));
        // The callbacks report the list and then one failure each for the like, share, invite and
        // award calls.
        assertEquals(Arrays.asList("reslutAct", "t1,s1,i1,u1,l1#t2,s2,i2,u2,l2", "LikeFail", "ShareFail", "InviteFail", "AwardFail"),
                UnityHost.logs("FB CALLBACK"));
    }

    @Test
    public void publicCallsFromOtherCode() {
        // Reached without AndCall: an error shows as a toast and loading as a progress dialog.
        MCGWidget.getInstance().showError("Network error");
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        MCGWidget.getInstance().showLoading("Loading");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading", shadowOf((ProgressDialog) loading).getMessage().toString());
        MCGWidget.getInstance().disLoading();
        assertFalse(loading.isShowing());
        MCGClientUserCallback.onObbFinish();
        // onObbFinish sends ObbFinishCall with an empty message, hence the trailing space.
        assertEquals(Arrays.asList("Shell ObbFinishCall "), UnityHost.gameMessages());
        FacebookTool.openHome("p1", "https://example.com/page");
        FacebookTool.openFacebookActivity();
        // openHome logs under FBTools, while openFacebookActivity logs under SPGameSdk.
        assertEquals(Arrays.asList("openHome p1,https://example.com/page"), UnityHost.logs("FBTools"));
        assertEquals(Arrays.asList("openFacebookActivity"), UnityHost.logs("SPGameSdk"));
    }
}
