// Stand-in for the channel SDK's purchase order bean (not rebuilt here).
package com.springgame.sdk.bean;

public class PurchasingParam {
    public String amount;
    public String game_order_id;
    public String game_role_id;
    public String game_role_name;
    public String game_role_level;
    public String goods_id;
    public String goods_name;
    public String server_id;
    public String server_name;
    public String extension;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
