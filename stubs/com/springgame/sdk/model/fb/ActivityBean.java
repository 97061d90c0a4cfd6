// Stand-in for the channel SDK's Facebook activity bean (not rebuilt here).
package com.springgame.sdk.model.fb;

public class ActivityBean {
    public String type;
    public String status;
    public String id;
    public String share_url;
    public String fb_link;
}
