// Stand-in for the Unity engine's player view (the engine is not rebuilt here): an empty view made
// with its activity, and a UnitySendMessage that logs what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    // Logged under the tag "Unity" as "UnitySendMessage <object> <method> <message>".
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.d("Unity", "UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
