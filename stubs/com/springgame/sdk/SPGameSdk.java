// Stand-in for the channel SDK's sign-in, billing and account service (not rebuilt here): it signs
// in a local account, answers every purchase unpaid and logs what it is handed (tag "SPGameSdk").
package com.springgame.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.springgame.sdk.bean.PurchasingParam;
import com.springgame.sdk.bean.RoleInfo;
import com.springgame.sdk.model.listener.IEmailBindResult;
import com.springgame.sdk.model.listener.ILoginListener;
import com.springgame.sdk.model.listener.IPurchasingListener;
import com.springgame.sdk.model.listener.ISPGameListener;

import java.util.UUID;

public enum SPGameSdk {
    GAME_SDK;

    private final String userId = "local-" + UUID.randomUUID();
    private ILoginListener loginListener;
    private IEmailBindResult emailBindResult;
    private boolean emailBind = false;

    static void log(String what) {
        Log.d("SPGameSdk", what);
    }

    public void init(Activity activity, int iconId, ISPGameListener listener) {
        log("init icon=" + iconId);
        listener.successInit();
    }

    public void login(Activity activity, ILoginListener listener) {
        loginListener = listener;
        listener.loginSuccess(userId, UUID.randomUUID().toString());
    }

    public void logOut(Activity activity) {
        if (loginListener != null) {
            loginListener.logOut();
        }
    }

    public void setiEmailBindResult(IEmailBindResult result) {
        emailBindResult = result;
    }

    // The user centre, where the player binds an email.
    public void openUser(Activity activity) {
        emailBind = true;
        if (emailBindResult != null) {
            emailBindResult.resultBindEmailSuccess();
        }
    }

    public boolean isEmailBind() {
        return emailBind;
    }

    public void purchasing(Activity activity, PurchasingParam param, IPurchasingListener listener) {
        log("purchasing " + JSON.toJSONString(param));
        listener.fail();
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        log("setRoleInfo " + JSON.toJSONString(roleInfo));
    }

    public void loginHistroy() {
        log("loginHistroy");
    }

    public void openFacebookActivity(Activity activity) {
        log("openFacebookActivity");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult");
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart(Activity activity) {
        log("onRestart");
    }

    public void onResume(Activity activity) {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onConfigurationChanged(Activity activity) {
        log("onConfigurationChanged");
    }
}
