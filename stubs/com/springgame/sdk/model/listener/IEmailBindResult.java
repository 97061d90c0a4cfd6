// Stand-in for the channel SDK's email binding listener (not rebuilt here).
package com.springgame.sdk.model.listener;

public interface IEmailBindResult {
    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
