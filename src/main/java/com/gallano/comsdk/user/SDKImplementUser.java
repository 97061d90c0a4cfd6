/*
 * Bridges a Unity game's user-platform interface to SPGameSdk. Init, login, logout, activity
 * lifecycle and activity results are forwarded to the SDK using UnityPlayer.currentActivity, and
 * outcomes go back to the game through static MCGClientUserCallback calls. initSDK has to run
 * before login, and a successful login stores the user id and token that getSessionId and
 * getSdkUserId later return. extFunc is a string-keyed dispatcher for permission queries,
 * SPGameEvent reporting, photo picking, the Play in-app review, the SDK user center and Facebook
 * activity helpers.
 */
package com.gallano.comsdk.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.gallano.comsdk.JoinPlatform.AbUserPlatform;
import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.gallano.comsdk.MResource;
import com.gallano.comsdk.utils.MCGClientUtil;
import com.springgame.sdk.SPGameEvent;
import com.springgame.sdk.SPGameSdk;
import com.springgame.sdk.bean.RoleInfo;
import com.springgame.sdk.model.fb.RoleBean;
import com.springgame.sdk.model.listener.IEmailBindResult;
import com.springgame.sdk.model.listener.ILoginListener;
import com.springgame.sdk.model.listener.ISPGameListener;
import com.unity3d.player.UnityPlayer;

public class SDKImplementUser extends AbUserPlatform {

    /**
     * Read from the "game_id" resource in initSDK; it forms the first half of the session id.
     */
    String gameId = "";
    String sdkUserId = "";
    /**
     * Stays empty until loginSuccess fires, so getSessionId called before login returns the game
     * id followed by "|" and nothing else.
     */
    String sdkToken = "";

    @Override
    public void initSDK() {
        // PermissionUtil needs an activity before extFunc can answer the camera and voice lock
        // queries; onCreate sets the same context.
        PermissionUtil.context = UnityPlayer.currentActivity;
        gameId = MResource.getStringByName("game_id");

        try {
            int resId = MCGClientUtil.getInstance().getAppIcon();
            // The init result arrives asynchronously through this listener and is relayed to the
            // game; the pay callbacks are only logged.
            SPGameSdk.GAME_SDK.init(UnityPlayer.currentActivity, resId, new ISPGameListener() {
                @Override
                public void successInit() {
                    MCGClientUserCallback.initSuccessCallback("initSuccess");
                }

                @Override
                public void failInit() {
                    MCGClientUserCallback.initFailCallback("initFail");
                }

                @Override
                public void paySuccess() {
                    Log.d("MCSDK", "pay success");
                }

                @Override
                public void payFail() {
                    Log.d("MCSDK", "pay fail");
                }
            });

            // Runs only if getAppIcon and the init call return without throwing. On an exception
            // the stack trace is printed, Facebook init is skipped, and the game gets no initFail
            // callback.
            FacebookTool.init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login() {
        SPGameSdk.GAME_SDK.login(UnityPlayer.currentActivity, new ILoginListener() {
            @Override
            public void loginSuccess(String userId, String token) {
                // The id and token are stored before the success callback, so the game can read
                // getSessionId from inside its handler.
                sdkUserId = userId;
                sdkToken = token;
                MCGClientUserCallback.loginSuccessCallback("登录成功");
            }

            @Override
            public void loginFail() {
                MCGClientUserCallback.loginFailCallback("登录失败");
            }

            // Closing the login UI and a failed email bind send nothing to the game.
            @Override
            public void loginClose() {

            }

            @Override
            public void logOut() {
                MCGClientUserCallback.logoutSuccessCallback("用户登出");
            }

            @Override
            public void resultBindEmailSuccess() {
                MCGClientUserCallback.onResultCallback(MCGClientUserCallback.ACTION_RET_USEREXTENSION, "updateEmailBind");
            }

            @Override
            public void resultBindEmailFail() {
            }
        });
        // A second email-binding listener is registered with the same "updateEmailBind" message,
        // so the game handles that message the same way whichever listener reports it.
        SPGameSdk.GAME_SDK.setiEmailBindResult(new IEmailBindResult() {
            @Override
            public void resultBindEmailSuccess() {
                MCGClientUserCallback.onResultCallback(MCGClientUserCallback.ACTION_RET_USEREXTENSION, "updateEmailBind");
            }

            @Override
            public void resultBindEmailFail() {
            }
        });
    }

    @Override
    public void logout() {
        // The logout outcome reaches the game through the login listener's logOut callback, not
        // from this call.
        SPGameSdk.GAME_SDK.logOut(UnityPlayer.currentActivity);
    }

    @Override
    public void accountSwitch() {
        // Switching accounts is only a logout; the game is expected to call login again after
        // logoutSuccessCallback.
        logout();
    }

    @Override
    public void exit() {
        // Exit is not handled natively. "touch_exit|1" is sent so the game side decides how to
        // quit.
        MCGClientUserCallback.onResultCallback(MCGClientUserCallback.ACTION_RET_USEREXTENSION, "touch_exit|1");
    }

    @Override
    public void SubmitData(JSONObject jsonData) {
        upLoadUserData(jsonData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same result goes to the SDK, Facebook and the photo helper in this order, and each
        // one checks the request code itself.
        SPGameSdk.GAME_SDK.onActivityResult(requestCode, resultCode, data);
        FacebookTool.onActivityResult(requestCode, resultCode, data);
        MCPhotoUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        SPGameSdk.GAME_SDK.onDestroy();
    }

    @Override
    public void onPause() {
        SPGameSdk.GAME_SDK.onPause();
    }

    @Override
    public void onResume() {
        SPGameSdk.GAME_SDK.onResume(UnityPlayer.currentActivity);
    }

    @Override
    public void onStop() {
        SPGameSdk.GAME_SDK.onStop();
    }

    @Override
    public void onStart() {
        SPGameSdk.GAME_SDK.onStart();
    }

    @Override
    public void onRestart() {
        SPGameSdk.GAME_SDK.onRestart(UnityPlayer.currentActivity);
        FacebookTool.onRestart();
    }

    @Override
    public void onCreate() {
        PermissionUtil.context = UnityPlayer.currentActivity;
    }

    /**
     * Holds the last ReviewInfo obtained by AppShare.
     */
    ReviewInfo reviewInfo;

    @Override
    public String extFunc(String funName, JSONObject jsonObject) {
        // Query cases return their value directly; action cases break and return "". An unknown
        // funName also returns "".
        switch (funName) {
            case "getIsCameraLock":
                return PermissionUtil.getIsCameraLock();
            case "getIsVoiceLock":
                return PermissionUtil.getIsVoiceLock();
            case "AF_EVENT_UPLOAD":
                uploadAppsFlyerEvent(jsonObject);
                break;
            case "TakePhotoChoose"://选择上传本地图片
                MCPhotoUtil.getInstance().takePickChoose();
                break;
            case "TakeCameraChoose"://拍照上传图片
                MCPhotoUtil.getInstance().takePhotoChoose();
                break;
            case "getCountryCode":
                return FacebookTool.getCountryCode();
            case "AppShare":
                AppShare();
                break;
            case "OPEN_SDK_USER_CENTER":
                SPGameSdk.GAME_SDK.openUser(UnityPlayer.currentActivity);
                break;
            case "loginHistroy":
                loginHistroy();
                break;
            case "isBindEmail":
                Log.e("isBindEmail", "" + SPGameSdk.GAME_SDK.isEmailBind());
                // The boolean is encoded as "1" for bound and "0" otherwise.
                return SPGameSdk.GAME_SDK.isEmailBind() ? "1" : "0";
            case "GET_FACEBOOK_ACTIVITY_LIST":
                Log.e("FACEBOOK", "GET_FACEBOOK_ACTIVITY_LIST");
                getFacebookActivityList(jsonObject);
                break;
            case "FACEBOOK_ACTIVITY_OPEN_LIKE":
                Log.e("FACEBOOK", "FACEBOOK_ACTIVITY_OPEN_LIKE");
                facebookActivityOpenLike(jsonObject);
                break;
            case "FACEBOOK_ACTIVITY_OPEN_SHARE":
                Log.e("FACEBOOK", "FACEBOOK_ACTIVITY_OPEN_SHARE");
                facebookActivityOpenShare(jsonObject);
                break;
            case "FACEBOOK_ACTIVITY_OPEN_INVITE":
                Log.e("FACEBOOK", "FACEBOOK_ACTIVITY_OPEN_INVITE");
                facebookActivityOpenInvite(jsonObject);
                break;
            case "FACEBOOK_ACTIVITY_GET_AWARD":
                Log.e("FACEBOOK", "FACEBOOK_ACTIVITY_GET_AWARD");
                facebookActivityGetAward(jsonObject);
                break;
        }

        return "";
    }

    private void loginHistroy(){
        SPGameSdk.GAME_SDK.loginHistroy();
    }

    private void AppShare() {
        // This requests the Play in-app review flow and launches it only if the request succeeds.
        // The completion log prints "Successful" whether or not a review dialog was actually
        // shown.
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);

                flow.addOnCompleteListener(task1 -> Log.e("review", "Successful"));
            } else {
                Log.e("review", "Connection failed");
            }
        });
    }

    private void upLoadUserData(JSONObject data) {
        // "Data_Type" must be present, because toString is called on the looked-up value.
        String strType = data.get("Data_Type").toString();

        // Enter_Server maps to type 1 and Create_Role to type 2. Any other type, for example
        // "Level_Up", returns without sending role data to the SDK.
        int type = 0;
        if (strType.equals("Enter_Server")) {
            type = 1;
        } else if (strType.equals("Create_Role")) {
            type = 2;
        } else {
            return;
        }

        RoleInfo roleInfo = new RoleInfo();

        // fastjson's getString converts non-string values, so a numeric Role_Level of 35 is sent
        // as "35".
        roleInfo.setServer_id(data.getString("Server_Id"));
        roleInfo.setServer_name(data.getString("Server_Name"));
        roleInfo.setRole_level(data.getString("Role_Level"));
        roleInfo.setRole_id(data.getString("Role_Id"));
        roleInfo.setRole_name(data.getString("Role_Name"));
        roleInfo.setType(type);

        SPGameSdk.GAME_SDK.setRoleInfo(roleInfo);//设置角色信息
    }

    private void uploadAppsFlyerEvent(JSONObject data) {
        // A null eventKey makes the string switch throw, and keys with no matching case are
        // silently ignored.
        String eventKey = data.getString("eventKey");
        String value = data.getString("eventValue");

        switch (eventKey) {

            case "AF_LEVEL_ACHIEVED":
                SPGameEvent.SPEVENT.afLevelAchieved(value);
                break;
            case "AF_TUTORIAL_COMPLETION":
                SPGameEvent.SPEVENT.afTurorialCompletion(value);
                break;
            case "AF_ACHIEVEMENT_UNLOCKED":
                SPGameEvent.SPEVENT.afAchievementUnlocked(value);
                break;
            case "AF_SUBSCRIBE":
                SPGameEvent.SPEVENT.afSubscribe(value);
                break;
            case "AF_CREATE_ROLE":
                SPGameEvent.SPEVENT.afCreaterole(value);
                break;
            case "AF_FIRSTBUY":
                SPGameEvent.SPEVENT.afFirstpay(value);
                break;
            case "AF_DAILY_CHECK":
                SPGameEvent.SPEVENT.afDailycheck(value);
                break;
            case "AF_TRACKING_REVENUE":
                // Only the revenue event needs these extra fields, and currencyType is passed in
                // the position named country.
                String orderId = data.getString("orderId");
                String productName = data.getString("productName");
                String productId = data.getString("productId");
                String country = data.getString("currencyType");

                SPGameEvent.SPEVENT.afPurchase(UnityPlayer.currentActivity, value, orderId, productName, productId, country);
                break;
        }
    }

    private void getFacebookActivityList(JSONObject data) {
        // These keys are camelCase (roleId, serverId, roleName), unlike the capitalized keys
        // SubmitData expects.
        RoleBean roleBean = new RoleBean();

        roleBean.setRole_id(data.getString("roleId"));
        roleBean.setServer_id(data.getString("serverId"));
        roleBean.setRole_name(data.getString("roleName"));

        Log.e("FB ACT roleId", data.getString("roleId"));
        Log.e("FB ACT serverId", data.getString("serverId"));
        Log.e("FB ACT roleName", data.getString("roleName"));
        Log.e("FB ACT type", data.getString("type"));
        FacebookTool.getFacebookActivityList(roleBean, data.getString("type"));
    }

    private void facebookActivityOpenLike(JSONObject data) {
        String pageId = data.getString("pageId");
        String url = data.getString("url");
        String activityId = data.getString("activityId");
        Log.e("FB LIKE", pageId);
        Log.e("FB LIKE", url);
        Log.e("FB LIKE", activityId);

        // activityId must be a decimal integer string: "12" becomes 12, while a non-numeric value
        // makes Integer.parseInt throw NumberFormatException. The same holds for the share, invite
        // and award helpers below.
        FacebookTool.openLike(pageId, url, Integer.parseInt(activityId));
    }

    private void facebookActivityOpenShare(JSONObject data) {
        String url = data.getString("url");
        String activityId = data.getString("activityId");
        Log.e("FB SHARE", url);
        Log.e("FB SHARE", activityId);
        FacebookTool.shareContent(url, Integer.parseInt(activityId));
    }

    private void facebookActivityOpenInvite(JSONObject data) {
        String url = data.getString("url");
        String activityId = data.getString("activityId");
        Log.e("FB INVITE", url);
        Log.e("FB INVITE", activityId);
        FacebookTool.openInvitedFriends(url, Integer.parseInt(activityId));
    }

    private void facebookActivityGetAward(JSONObject data) {
        String activityId = data.getString("activityId");
        Log.e("FB INVITE", activityId);
        FacebookTool.getAward(Integer.parseInt(activityId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK receives the current activity; newConfig itself is not passed on.
        SPGameSdk.GAME_SDK.onConfigurationChanged(UnityPlayer.currentActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean isLogined() {
        // Always false, regardless of whether loginSuccess has stored a token.
        return false;
    }

    @Override
    public String getSessionId() {
        // With a gameId of "100" and a token of "abc", the session id is "100|abc".
        return gameId + "|" + sdkToken;
    }

    @Override
    public String getSdkUserId() {
        return sdkUserId;
    }

    @Override
    public void login(JSONObject loginData) {
        // loginData is ignored and the plain SDK login is started.
        login();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public String getGameChannelId() {
        // No channel id is provided, so the game receives an empty string.
        return "";
    }

    @Override
    public void showToolBar() {
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public void pause() {
    }
}
