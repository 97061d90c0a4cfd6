// Stand-in for the channel SDK's Facebook role bean (not rebuilt here).
package com.springgame.sdk.model.fb;

public class RoleBean {
    public String role_id;
    public String server_id;
    public String role_name;

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
