// Stand-in for the channel SDK's Facebook result listener (not rebuilt here).
package com.springgame.sdk.model.fb;

import java.util.List;

public interface IFBReslut {
    void relutFacebookLikeFail();

    void reslutFacebookInviteFail();

    void reslutFacebookShareFail();

    void reslutFBData(List<FBToolsBean> list);

    void reslutActivityList(List<ActivityBean> list);

    void reslutAwardFail();
}
