// Stand-in for the channel SDK's Facebook tools (no Facebook here): the activity list answers with
// the activities it holds (empty unless a test fills it), every Facebook action answers its fail
// callback, and what each call is handed is logged (tag "FBTools").
package com.springgame.sdk.model.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public enum FBTools {
    FB_TOOLS;

    public final List<ActivityBean> activities = new ArrayList<>();
    private RoleBean roleBean;
    private IFBReslut ifbReslut;

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public void getActivityList(String type, Activity activity) {
        Log.d("FBTools", "getActivityList " + type + " role=" + roleBean.role_id + "," + roleBean.server_id + "," + roleBean.role_name);
        ifbReslut.reslutActivityList(activities);
    }

    public void openLike(Activity activity, String pageId, String url, int activityId) {
        Log.d("FBTools", "openLike " + pageId + "," + url + "," + activityId);
        if (ifbReslut != null) {
            ifbReslut.relutFacebookLikeFail();
        }
    }

    public void shareContent(String url, Activity activity, int activityId) {
        Log.d("FBTools", "shareContent " + url + "," + activityId);
        if (ifbReslut != null) {
            ifbReslut.reslutFacebookShareFail();
        }
    }

    public void openInvitableFriends(Activity activity, String url, int activityId) {
        Log.d("FBTools", "openInvitableFriends " + url + "," + activityId);
        if (ifbReslut != null) {
            ifbReslut.reslutFacebookInviteFail();
        }
    }

    public void getAward(int activityId, Activity activity) {
        Log.d("FBTools", "getAward " + activityId);
        if (ifbReslut != null) {
            ifbReslut.reslutAwardFail();
        }
    }

    public void openHome(Activity activity, String pageId, String url) {
        Log.d("FBTools", "openHome " + pageId + "," + url);
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
