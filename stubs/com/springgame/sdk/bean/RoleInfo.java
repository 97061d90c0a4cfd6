// Stand-in for the channel SDK's role bean (not rebuilt here).
package com.springgame.sdk.bean;

public class RoleInfo {
    public String server_id;
    public String server_name;
    public String role_level;
    public String role_id;
    public String role_name;
    public int type;

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
