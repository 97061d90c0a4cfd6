// Stand-in for the channel SDK's login listener (not rebuilt here).
package com.springgame.sdk.model.listener;

public interface ILoginListener {
    void loginSuccess(String userId, String token);

    void loginFail();

    void loginClose();

    void logOut();

    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
