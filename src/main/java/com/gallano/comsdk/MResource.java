package com.gallano.comsdk;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so that the code needs no R fields.
 */
public class MResource {
    private static Context context;

    public static void init(Context context) {
        MResource.context = context;
    }

    /**
     * A missing string throws Resources.NotFoundException.
     */
    public static String getStringByName(String name) {
        return context.getResources().getString(getIdByName(name, "string"));
    }

    public static int getDrawableByName(String name) {
        return getIdByName(name, "drawable");
    }

    public static int getLayoutByName(String name) {
        return getIdByName(name, "layout");
    }

    private static int getIdByName(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
