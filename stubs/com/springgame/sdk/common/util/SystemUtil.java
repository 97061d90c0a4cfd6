// Stand-in for the channel SDK's system helper (not rebuilt here).
package com.springgame.sdk.common.util;

import android.content.Context;

public class SystemUtil {
    // The country of the device's configured locale, such as "US".
    public static String getCountryZipCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
