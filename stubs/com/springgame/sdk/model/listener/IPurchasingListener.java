// Stand-in for the channel SDK's purchase listener (not rebuilt here).
package com.springgame.sdk.model.listener;

public interface IPurchasingListener {
    void success();

    void fail();

    void makeUpsuccess();

    void makeUpFail();
}
