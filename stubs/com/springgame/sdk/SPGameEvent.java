// Stand-in for the channel SDK's event tracking (not rebuilt here): each event is logged with its
// values (tag "SPGameSdk").
package com.springgame.sdk;

import android.app.Activity;

public enum SPGameEvent {
    SPEVENT;

    public void afLevelAchieved(String value) {
        SPGameSdk.log("afLevelAchieved " + value);
    }

    public void afTurorialCompletion(String value) {
        SPGameSdk.log("afTurorialCompletion " + value);
    }

    public void afAchievementUnlocked(String value) {
        SPGameSdk.log("afAchievementUnlocked " + value);
    }

    public void afSubscribe(String value) {
        SPGameSdk.log("afSubscribe " + value);
    }

    public void afCreaterole(String value) {
        SPGameSdk.log("afCreaterole " + value);
    }

    public void afFirstpay(String value) {
        SPGameSdk.log("afFirstpay " + value);
    }

    public void afDailycheck(String value) {
        SPGameSdk.log("afDailycheck " + value);
    }

    public void afPurchase(Activity activity, String value, String orderId, String productName, String productId, String country) {
        SPGameSdk.log("afPurchase " + value + "," + orderId + "," + productName + "," + productId + "," + country);
    }
}
