// Stand-in for the channel SDK's init and pay listener (not rebuilt here).
package com.springgame.sdk.model.listener;

public interface ISPGameListener {
    void successInit();

    void failInit();

    void paySuccess();

    void payFail();
}
