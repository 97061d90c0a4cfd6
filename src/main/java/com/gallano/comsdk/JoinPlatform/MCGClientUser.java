/*
 * Bridges string-named calls from the Unity game to a platform SDK adapter, and relays Android
 * activity lifecycle events to it. The constructor loads a user adapter (AbUserPlatform) and a
 * payment adapter (AbIAPPlatform) by reflection; if loading fails the fields stay null and
 * forwarding methods skip the call. AndCall parses its value string as JSON and dispatches on the
 * function name. A name leads to an account action, an MCGClientUtil query or, when nothing
 * matches, the adapter's extFunc, and the result comes back as a string. Actions and lifecycle
 * relays go through UnityPlayer.currentActivity.runOnUiThread, which runs at once on the UI thread
 * and otherwise queues the task, so that activity must exist first.
 */
package com.gallano.comsdk.JoinPlatform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gallano.comsdk.MResource;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.unity3d.player.UnityPlayer;

public class MCGClientUser {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MCGClientUser _instance;
    /**
     * Becomes true only when init's task has run initSDK on a non-null m_user; AndCall reports it
     * as "1" or "0".
     */
    private boolean _isThirdPlatform = false;

	/**
	 * Null when the implementation class is missing or can't be instantiated; then user actions do
	 * nothing and user queries answer "".
	 */
	private AbUserPlatform m_user = null;
    /**
     * Used only by Pay.
     */
    private AbIAPPlatform m_Iap = null;
	
	public static MCGClientUser getInstance() {
		if (_instance == null) {
			_instance = new MCGClientUser();
		}
		return _instance;
	}

    /**
     * Both loads share one try block, so if the user class fails the payment class is never
     * attempted; if only the second fails, m_user is set and m_Iap stays null.
     */
    public MCGClientUser() {
        try {
            m_user = (AbUserPlatform)Class.forName("com.gallano.comsdk.user.SDKImplementUser").newInstance();
            m_Iap = (AbIAPPlatform)Class.forName("com.gallano.comsdk.user.SDKImplementIAP").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("MCSDK", "====ClassNotFoundException" + e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.d("MCSDK", "====InstantiationException" + e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.d("MCSDK", "====IllegalAccessException" + e.toString());
        }
    }

    // Dispatches a named call coming from the game side and returns its result as a string.
    public String AndCall(String function, String value) {
        Log.d("MCSDK", "AndCall:" + function + ", value = " + value);
        // Default answer for action calls and for queries whose adapter is missing.
        String rsp = "";
        // Null when value is null, empty or not valid JSON; branches that take a payload receive
        // that null.
        JSONObject json = ChangeJson(value);

        if (function.equals("GetUserId")) {
            if (m_user != null) {
                rsp = m_user.getSdkUserId();
            }
        } else if(function.equals("getGameChannelId")) {
            if (m_user != null) {
                rsp = m_user.getGameChannelId();
            }
        } else if (function.equals("GetSessionId")) {
            if (m_user != null) {
                rsp = m_user.getSessionId();
            }
        } else if (function.equals("GetGetuiId")) {
            rsp = MCGClientUtil.getInstance().getClientId();

        } else if(function.equals("getIsInitSDK")) {
            if (m_user != null) {
                // Booleans cross the bridge as the text "true" or "false".
                rsp = m_user.getIsInitSDK() ? "true" : "false";
            }
            Log.d("MCSDK", "getIsInitSDK:" + rsp + " .");
        } else if (function.equals("GetGameId")) {
            if (m_user != null) {
                rsp = m_user.getGameId();
            }
		} else if (function.equals("IsThirdPlatform")) {
			if (_isThirdPlatform) {
                rsp = "1";
            } else {
                rsp = "0";
            }
			Log.d("MCSDK", "isThirdPlatform:" + rsp);
        } else if(function.equals("NeedStartMovie")){
            // Answers "1" unless the need_showmovie string resource reads exactly "false".
            if(this.NeedStartMovie() == false)
            {
                rsp = "0";
            }
            else
            {
                rsp = "1";
            }
        }
        else if(function.equals("Init"))
        {
            init();
        }
        else if(function.equals("Login"))
        {
            // Example: value "{\"a\":1}" parses, so login(cpInfo) runs; value "" gives null json
            // and the no-argument login runs.
            if(json != null)
            {
                Login(json);
            }
            else
            {
                Login();
            }

        }
        else if(function.equals("Logout"))
        {
            Logout();
        }
        else if(function.equals("SwitchAccount"))
        {
            SwitchAccount();
        }
        else if(function.equals("ShowToolBar"))
        {
            ShowToolBar();
        }
        else if(function.equals("HideToolBar"))
        {
            HideToolBar();
        }
        else if(function.equals("Pay"))
        {
            // Pay and SubmitData pass json on as is, including null when value did not parse.
            Pay(json);
        }
        else if(function.equals("SubmitData"))
        {
            SubmitData(json);
        }else if (function.equals("OpenWebView")) {
            // Uses the raw value string, not the parsed JSON, and answers "1" once the call
            // returns.
            MCGClientUtil.getInstance().openWebView(value);
            rsp = "1";
        } else if (function.equals("CloseWebView")) {
            MCGClientUtil.getInstance().closeWebView();
        } else if (function.equals("GetSystemVersion")) {
            rsp = MCGClientUtil.getInstance().getOSVersion();
        } else if (function.equals("GetMacAddress")) {
            rsp = MCGClientUtil.getInstance().getMacAddress();

        } else if (function.equals("GetSimType")) {
            rsp = MCGClientUtil.getInstance().GetSimType();
        } else if (function.equals("GetNetworkState")) {
            rsp = MCGClientUtil.getInstance().GetNetworkState();
        } else if (function.equals("GetAppPackageName")) {
            rsp = MCGClientUtil.getInstance().getAppPackageName();
        } else if (function.equals("GetAppName")) {
            rsp = MCGClientUtil.getInstance().getAppName();
        } else if (function.equals("GetVersionName")) {
            rsp = MCGClientUtil.getInstance().getVersionName();
        } else if (function.equals("GetVersionCode")) {
            rsp = MCGClientUtil.getInstance().getVersionCode();
        } else if (function.equals("GetAllAppInfo")) {
            rsp = MCGClientUtil.getInstance().getAllAppInfo();
        } else if (function.equals("CopyToClipy")) {
            MCGClientUtil.getInstance().copyToClipy(value);
        } else if (function.equals("RestartApplication")) {
            MCGClientUtil.getInstance().restartApplication();
        } else if (function.equals("Exit")) {
            exit();
        } else if (function.equals("SetScreenBrightness")) {
            // Stays -1 when value isn't a number: "0.5" gives 0.5, while "abc" gives -1.
            float value_float = -1;
            try {
                value_float = Float.parseFloat(value);
            }
            catch (NumberFormatException nfe)
            {
            }
            MCGClientUtil.getInstance().SetScreenBrightness(value_float);
        } else if (function.equals("putLogRecord")) {
            // Expects value to be JSON with name, reason and stackTrace keys, each read through
            // toString.
            String name = json.get("name").toString();
            String reason = json.get("reason").toString();
            String stackTrace = json.get("stackTrace").toString();
            MCGClientUtil.getInstance().putLogRecord(name, reason, stackTrace);
        } else if (function.equals("setLogUser")) {
            MCGClientUtil.getInstance().setLogUser(value);
        } else if (function.equals("getSplashShowTime")) {
            rsp = MCGClientUtil.getInstance().getSplashShowTime();
        } else {

            // Any name not matched above, including ones that differ only in letter case, goes to
            // the adapter with the parsed JSON.
            rsp = extFunc(function, json);

        }
        Log.d("MCSDK", "AndCall:" + function + ", return value = " + rsp);
        return rsp;

    }

    /**
     * Any exception from parsing is caught, and null is returned in its place.
     */
    private JSONObject ChangeJson(String value) {
        if ((value != "") && (value != null)) {
            try {
                return JSONObject.parseObject(value);
            } catch (Exception e) {
            }
        }
        return null;
    }


    public void init()
    {
        // When called off the UI thread, the task is queued and init returns before initSDK runs,
        // so an IsThirdPlatform query right after Init may still answer "0".
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                    if(m_user != null)
                    {
                        m_user.initSDK();
                        // Set only after initSDK returns, so the flag means an adapter exists and
                        // its initialisation call has finished.
                        _isThirdPlatform = true;
                    }
                }

        });
    }
    private boolean NeedStartMovie()
    {
        // Starts as "true", so a lookup exception still leaves the answer true.
        String ret = "true";
        try {
            ret = MResource.getStringByName("need_showmovie");
        } catch (Exception e) {

        }
        // Only the exact lowercase "false" turns it off; "False" or "no" yield true.
        if(ret.equals("false"))
            return false;
        else
            return true;
    }
    public void Login()
    {
        // The action methods below share one pattern: hop to the UI thread, then call the adapter
        // only if it loaded.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.login();
                }
            }

        });
    }
    /**
     * The task captures the cpInfo reference, so the adapter sees the object itself, including any
     * changes made before the task runs.
     */
    public void Login(final JSONObject cpInfo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.login(cpInfo);
                }
            }

        });
    }
    private void Logout()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.logout();
                }
            }

        });
    }


    private void SwitchAccount()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.accountSwitch();
                }
            }

        });
    }

    public void ShowToolBar()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.showToolBar();
                }
            }

        });
    }
    public void HideToolBar()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.hideToolbar();
                }
            }

        });
    }
    /**
     * Goes to m_Iap, not m_user; with no payment adapter the request is dropped and the game gets
     * no answer.
     */
    public void Pay(final JSONObject json)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_Iap != null)
                {
                    m_Iap.payForProduct(json);
                }
            }

        });
    }
    public void SubmitData(final JSONObject json)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.SubmitData(json);
                }
            }

        });
    }
    /**
     * Runs on the calling thread, unlike the action methods, because its string result goes
     * straight back to AndCall.
     */
    public String extFunc(String function, JSONObject data) {
        if(m_user != null)
        {
            return m_user.extFunc(function, data);
        }
        return "";
    }



    /**
     * MainActivity calls these relays from its own callbacks on the UI thread, where runOnUiThread
     * runs the task at once, so the adapter sees each event before the callback returns.
     */
    public void onCreate()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onCreate();
                }
            }

        });
    }

    /**
     * savedInstanceState is null on a fresh launch; the base adapter's default ignores it.
     */
    public void onCreateWithBundle(final Bundle savedInstanceState) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onCreateWithBundle(savedInstanceState);
                }
            }
        });
    }

    public void onWindowFocusChanged(final boolean focus)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onWindowFocusChanged(focus);
                }
            }

        });
    }
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

        });
    }

    public void onSaveInstanceState(final Bundle outState)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onSaveInstanceState(outState);
                }
            }

        });
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onRestoreInstanceState(savedInstanceState);
                }
            }

        });
    }
    public void onConfigurationChanged(final Configuration newConfig)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(m_user != null)
                {
                    m_user.onConfigurationChanged(newConfig);
                }
            }

        });
    }



    /**
     * Without a user adapter nothing happens and the app keeps running.
     */
    public void exit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_user != null) {
                    m_user.exit();
                }
            }
        });
    }
	
	/**
	 * MainActivity calls super before this, so the adapter sees resume after the activity's own
	 * resume handling.
	 */
	public void onResume() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				if (m_user != null)
				{
		        	m_user.onResume();
				}
            }
            
        });
	}
	
	public void onPause() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				if (m_user != null)
				{
                    m_user.onPause();
				}
            }
            
        });
	}

	public void onStop() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onStop();
                }
            }
            
        });
	}

	public void onDestroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onDestroy();
                }
            }
            
        });
	}
    public void onBackPressed() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onBackPressed();
                }
            }

        });
    }
	/**
	 * The request and result codes are passed through unfiltered, so the adapter must ignore codes
	 * that are not its own.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onActivityResult(requestCode, resultCode, data);
                }
            }
            
        });
	}
	
	
	public void onNewIntent(final Intent intent) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onNewIntent(intent);
                }
            }
            
        });
	}

	public void onStart() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onStart();
                }
            }
            
        });
	}
	public void onRestart() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_user != null)
                {
                    m_user.onRestart();
                }
            }
            
        });
	}
}
