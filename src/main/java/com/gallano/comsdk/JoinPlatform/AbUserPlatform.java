/*
 * Base class for a platform account-SDK adapter. Subclasses must implement identity queries,
 * account actions (login, logout, account switch, toolbar, data submission), a named-function hook
 * and Android activity lifecycle hooks. MCGClientUser creates one subclass by reflection and
 * forwards its calls to it. Defaults: getGameId is empty, getIsInitSDK is true, exit uses the
 * callback's default exit, and onCreateWithBundle and onBackPressed do nothing.
 */
package com.gallano.comsdk.JoinPlatform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

abstract  public class AbUserPlatform {
    abstract public String getSdkUserId();

    /**
     * Empty unless overridden; AndCall's GetGameId returns this string unchanged.
     */
    public String getGameId() {
        return "";
    }
    abstract public String getGameChannelId();

    abstract public boolean isLogined();

    abstract public String getSessionId();

    abstract public void login();

    abstract public void login(JSONObject cpInfo);

    abstract public void logout();

    abstract public void accountSwitch();

    abstract public void pause();

    abstract public void showToolBar();

    abstract public void hideToolbar();

    abstract public void SubmitData(JSONObject loginInfo);

    abstract public void initSDK();

    /**
     * Defaults to true; AndCall sends it to the game as the text "true" or "false".
     */
    public boolean getIsInitSDK() {
        return true;
    }

    /**
     * Subclasses that don't override this go through MCGClientUserCallback's default exit handler.
     */
    public void exit() {
        MCGClientUserCallback.exitWithDefaultCallback("退出游戏");
    }

    //funcName:functionName funcData:paramters data
    abstract public String extFunc(String funcName, JSONObject funcData);

    /*
         * onCreate方法中回调.
         */
    public void onCreateWithBundle(Bundle savedInstanceState) {

    }

    abstract public void onCreate();

    abstract public void onWindowFocusChanged(boolean focus);


    abstract public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    abstract public void onSaveInstanceState(Bundle outState);

    abstract public void onRestoreInstanceState(Bundle savedInstanceState);

    abstract public void onConfigurationChanged(Configuration newConfig);


    abstract public void onResume();

    abstract public void onPause();

    abstract public void onStop();

    abstract public void onDestroy();

    public void onBackPressed() {

    }

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);


    abstract public void onNewIntent(Intent intent);

    abstract public void onStart();

    abstract public void onRestart();
}
