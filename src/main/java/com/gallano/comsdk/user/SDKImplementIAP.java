/*
 * Builds a PurchasingParam from the JSON order and starts a purchase through SPGameSdk on Unity's
 * current activity. The four purchase outcomes only write log lines.
 */
package com.gallano.comsdk.user;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gallano.comsdk.JoinPlatform.AbIAPPlatform;
import com.springgame.sdk.SPGameSdk;
import com.springgame.sdk.bean.PurchasingParam;
import com.springgame.sdk.model.listener.IPurchasingListener;
import com.unity3d.player.UnityPlayer;

public class SDKImplementIAP extends AbIAPPlatform {

    @Override
    public String getOrderId(String product_id) {
        return null;
    }

    @Override
    public void payForProduct(JSONObject order) {
        // Each field is read with getString, so a missing key gives null for that field.
        PurchasingParam purchasingParam = new PurchasingParam();
        purchasingParam.setAmount(order.getString("Total_Fee"));
        purchasingParam.setGame_order_id(order.getString("Order_Id"));
        purchasingParam.setGame_role_id(order.getString("Role_Id"));
        purchasingParam.setGame_role_name(order.getString("Role_Name"));
        purchasingParam.setGame_role_level(order.getString("Role_Level"));
        purchasingParam.setGoods_id(order.getString("Product_IAPId"));
        purchasingParam.setGoods_name(order.getString("Product_Name"));
        purchasingParam.setServer_id(order.getString("Server_Id"));
        purchasingParam.setServer_name(order.getString("Server_Name"));
        // Order_Id fills both the game order id and the extension field.
        purchasingParam.setExtension(order.getString("Order_Id"));

        // The purchase runs on UnityPlayer.currentActivity rather than on an activity passed in by
        // the caller. Success, fail and the two makeUp callbacks only log under the MCSDK tag.
        SPGameSdk.GAME_SDK.purchasing(UnityPlayer.currentActivity, purchasingParam, new IPurchasingListener() {
            @Override
            public void success() {
                Log.d("MCSDK", "pay success");
            }

            @Override
            public void fail() {
                Log.d("MCSDK", "pay fail");
            }

            @Override
            public void makeUpsuccess() {
                Log.d("MCSDK", "pay makeUpsuccess");
            }

            @Override
            public void makeUpFail() {
                Log.d("MCSDK", "pay makeUpFail");
            }
        });
    }

    @Override
    public void resetPayState() {

    }
}
