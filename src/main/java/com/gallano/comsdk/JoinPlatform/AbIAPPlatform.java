package com.gallano.comsdk.JoinPlatform;

import com.alibaba.fastjson.JSONObject;

/**
 * Contract for a channel's payment. MCGClientUser creates the implementation reflectively, so it
 * needs a public no-argument constructor.
 */
abstract public class AbIAPPlatform {
    abstract public String getOrderId(String product_id);

    abstract public void payForProduct(JSONObject order);

    abstract public void resetPayState();
}
