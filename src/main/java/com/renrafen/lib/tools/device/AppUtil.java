/*
 * Returns the package name of the app that owns the context.
 */
package com.renrafen.lib.tools.device;

import android.content.Context;

public class AppUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
