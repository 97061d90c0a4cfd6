/*
 * Answers the game's device and app queries and performs small window actions, reading everything
 * through the static MainActivity.m_Context and MainActivity.m_currActivity, so MainActivity must
 * have set those before any method here runs. One lazily created instance holds the state kept
 * between calls: the push client id that init loads or creates and getClientId returns, the user
 * name that putLogRecord puts into its error line, and the single web view that openWebView lays
 * over the activity and closeWebView removes. Window changes are posted with runOnUiThread, so
 * they take effect when the UI thread runs them, not necessarily before the method returns.
 */
package com.gallano.comsdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.gallano.comsdk.MResource;
import com.gallano.comsdk.MainActivity;

import java.util.UUID;

/**
 * Device and app queries and small window actions for the game. It reaches the app through
 * MainActivity.m_Context and MainActivity.m_currActivity; only getClientId needs init() first.
 */
public class MCGClientUtil {
    // Set by MainActivity once the splash overlay is over.
    public static boolean isShowSplashView = false;

    /**
     * Created on the first getInstance call and then kept for the process, so clientId, logUser
     * and webView persist from one call of the game to the next.
     */
    private static MCGClientUtil _instance;

    /**
     * Stays "" until init runs, so getClientId answers "" before it.
     */
    private String clientId = "";
    private String logUser = "";
    /**
     * The web view now over the activity, or null; it is read and written only inside the
     * UI-thread runnables of openWebView and closeWebView.
     */
    private WebView webView = null;

    public static MCGClientUtil getInstance() {
        if (_instance == null) {
            _instance = new MCGClientUtil();
        }
        return _instance;
    }

    /**
     * Loads this install's push client id. No push SDK is part of the project, so the id is made
     * once as a random UUID and kept in SharedPreferences.
     */
    public void init() {
        // The key "clientId" in this private preferences file survives restarts, so a new UUID is
        // made only on the first init of an install or after the app's data is cleared; a UUID
        // string is 36 characters long.
        SharedPreferences sp = MainActivity.m_Context.getSharedPreferences("MCGClientUtil", Context.MODE_PRIVATE);
        clientId = sp.getString("clientId", "");
        // A stored "" counts as missing, and so does no entry at all, since "" is also the
        // default.
        if (clientId.equals("")) {
            clientId = UUID.randomUUID().toString();
            // apply writes in the background; the field already holds the id, so callers in this
            // process never wait on the write.
            sp.edit().putString("clientId", clientId).apply();
        }
    }

    public String getClientId() {
        return clientId;
    }

    // Milliseconds of the splash overlay; "" shows none.
    public String getSplashShowTime() {
        // Returned as stored, without parsing; e.g. "1500", which UnityHost turns into
        // milliseconds with Long.parseLong.
        return MResource.getStringByName("splash_show_time");
    }

    public int getAppIcon() {
        return MainActivity.m_Context.getApplicationInfo().icon;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getMacAddress() {
        WifiManager wifi = (WifiManager) MainActivity.m_Context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    // MCC+MNC of the SIM's operator.
    public String GetSimType() {
        TelephonyManager tm = (TelephonyManager) MainActivity.m_Context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    // The active network's type name, such as "WIFI" or "MOBILE", or "NONE" without a connection.
    public String GetNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Both checks are needed: a null info means no active network, and a network that is
        // present but not connected also answers "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public String getAppPackageName() {
        return MainActivity.m_Context.getPackageName();
    }

    public String getAppName() {
        PackageManager pm = MainActivity.m_Context.getPackageManager();
        return pm.getApplicationLabel(MainActivity.m_Context.getApplicationInfo()).toString();
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public String getVersionCode() {
        // versionCode is an int, turned into a string like the other answers; e.g. 1 gives "1".
        return String.valueOf(getPackageInfo().versionCode);
    }

    public String getAllAppInfo() {
        // Each value comes from its own getter, so the result agrees with them, e.g. packageName,
        // appName, versionName "1.0" and versionCode "1" in the tests.
        JSONObject info = new JSONObject();
        info.put("packageName", getAppPackageName());
        info.put("appName", getAppName());
        info.put("versionName", getVersionName());
        info.put("versionCode", getVersionCode());
        return info.toJSONString();
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flag 0 asks only for the basic package info, which already holds versionName and
            // versionCode.
            return MainActivity.m_Context.getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; the checked exception is rethrown unchecked
            // so that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public void copyToClipy(String text) {
        ClipboardManager cm = (ClipboardManager) MainActivity.m_Context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied string is stored as plain text.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Starts the launch activity in a new, cleared task, then ends this process.
     */
    public void restartApplication() {
        Context context = MainActivity.m_Context;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets the start come from a Context that need not be an activity; CLEAR_TASK
        // drops the activities of the old task, so the launcher starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Killing the process after startActivity throws away every static, this instance and
        // MainActivity's fields included, so the new task starts from nothing.
        Process.killProcess(Process.myPid());
    }

    // -1 is the platform's "no override".
    public void SetScreenBrightness(final float brightness) {
        // Captured before posting, so the runnable works on the activity that was current when the
        // call was made.
        final Activity activity = MainActivity.m_currActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = brightness;
                // Writing the attributes back is what applies the change; editing lp alone changes
                // nothing on screen.
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Lays a full-screen web view over the Unity view; a second call replaces the first.
     */
    public void openWebView(final String url) {
        final Activity activity = MainActivity.m_currActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the old view first keeps at most one web view, which is how a second
                // open replaces the first.
                removeWebView();
                webView = new WebView(activity);
                // A plain WebViewClient makes links open inside this view instead of being handed
                // to a browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                // addContentView stacks the view on top of the existing content, so the Unity view
                // stays underneath it.
                activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void closeWebView() {
        MainActivity.m_currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView();
            }
        });
    }

    private void removeWebView() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public void setLogUser(String user) {
        logUser = user;
    }

    public void putLogRecord(String name, String reason, String stackTrace) {
        // Logged at error level under "MCSDK"; before any setLogUser call the user part is empty.
        Log.e("MCSDK", "user=" + logUser + " name=" + name + " reason=" + reason + " stackTrace=" + stackTrace);
    }
}
