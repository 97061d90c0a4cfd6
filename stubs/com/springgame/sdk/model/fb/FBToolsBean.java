// Stand-in for the channel SDK's Facebook data bean (not rebuilt here).
package com.springgame.sdk.model.fb;

public class FBToolsBean {
}
