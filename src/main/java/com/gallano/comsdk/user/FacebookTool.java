/*
 * Static bridge from Unity to the FBTools and SPGameSdk singletons for social activity features:
 * sharing, likes, invites, awards, a home page and activity lists, each run on
 * UnityPlayer.currentActivity. init has to be called before getFacebookActivityList, because that
 * method registers whatever ifbReslut holds, and it is null until init runs. The registered
 * listener only logs failures. It turns an activity list into one delimited string and passes it
 * to Unity through MCGClientUserCallback under the extension code. onRestart and onActivityResult
 * forward the host activity's events to FBTools.
 */
package com.gallano.comsdk.user;

import android.content.Intent;
import android.util.Log;

import com.gallano.comsdk.JoinPlatform.MCGClientUserCallback;
import com.springgame.sdk.SPGameSdk;
import com.springgame.sdk.common.util.SystemUtil;
import com.springgame.sdk.model.fb.ActivityBean;
import com.springgame.sdk.model.fb.FBTools;
import com.springgame.sdk.model.fb.FBToolsBean;
import com.springgame.sdk.model.fb.IFBReslut;
import com.springgame.sdk.model.fb.RoleBean;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class FacebookTool {

    /**
     * Shared listener that init builds and that getFacebookActivityList registers on FBTools.
     */
    private static IFBReslut ifbReslut;

    public static void init(){
        ifbReslut =  new IFBReslut() {
            @Override
            public void relutFacebookLikeFail() {
                Log.e("FB CALLBACK","LikeFail");
            }
            @Override
            public void reslutFacebookInviteFail() {
                Log.e("FB CALLBACK","InviteFail");
            }
            @Override
            public void reslutFacebookShareFail() {
                Log.e("FB CALLBACK","ShareFail");
            }
            @Override
            public void reslutFBData(List<FBToolsBean> list) {
            }

            @Override
            public void reslutActivityList(List<ActivityBean> list) {
                Log.e("FB CALLBACK","reslutAct");
                // Each entry becomes "type,status,id,share_url,fb_link", and entries are joined by
                // '#' with no trailing separator. Two entries give "a,b,c,d,e#f,g,h,i,j", and an
                // empty list gives an empty string.
                String str = "";
                for (int i = 0; i < list.size(); i++) {
                    str = str + list.get(i).type + "," + list.get(i).status + "," + list.get(
                        i).id + "," + list.get(i).share_url + "," + list.get(i).fb_link;
                    if (i < (list.size() - 1)) {
                        str = str + "#";
                    }
                }
                Log.e("FB CALLBACK", str);
                // The "resultFaceBookAct|" prefix marks which extension result this is.
                MCGClientUserCallback.onResultCallback(MCGClientUserCallback.ACTION_RET_USEREXTENSION, "resultFaceBookAct|" + str);
            }
            @Override
            public void reslutAwardFail() {
                Log.e("FB CALLBACK","AwardFail");
            }
        };
    }
    public static void onRestart() {
        FBTools.FB_TOOLS.onRestart();
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the host activity's result to FBTools unchanged.
        FBTools.FB_TOOLS.onActivityResult(requestCode,resultCode,intent);
    }
    public static void openFacebookActivity(){
        SPGameSdk.GAME_SDK.openFacebookActivity(UnityPlayer.currentActivity);
    }
    public static void getFacebookActivityList(RoleBean role, String actId){
        Log.e("FBbookTool", "into FBbookTool");

        // The role and listener are set on the shared FBTools instance before the request, so the
        // result uses the role from the latest call.
        FBTools.FB_TOOLS.setRoleBean(role);
        FBTools.FB_TOOLS.setIfbReslut(ifbReslut);
        FBTools.FB_TOOLS.getActivityList(actId, UnityPlayer.currentActivity);
        Log.e("FBbookTool", "getFacebookActivityList");
    }
    public static void shareContent(String url, int activityId){
        // The activity id is passed through to FBTools along with the URL.
        FBTools.FB_TOOLS.shareContent(url, UnityPlayer.currentActivity, activityId);
    }
    public static void openLike(String pageId, String url, int activityId){
        Log.e("FBbookTool", "openLike");
        FBTools.FB_TOOLS.openLike(UnityPlayer.currentActivity, pageId, url, activityId);
    }
    public static void openInvitedFriends(String url, int activityId){
        FBTools.FB_TOOLS.openInvitableFriends(UnityPlayer.currentActivity, url, activityId);
    }
    public static void getAward(int activityId){
        FBTools.FB_TOOLS.getAward(activityId, UnityPlayer.currentActivity);
    }
    public static void openHome(String activityId, String pageUrl){
        FBTools.FB_TOOLS.openHome(UnityPlayer.currentActivity, activityId, pageUrl);
    }
    public static String getCountryCode() {
        // Returns SystemUtil's country code lookup for the current activity.
        return SystemUtil.getCountryZipCode(UnityPlayer.currentActivity);
    }

}
