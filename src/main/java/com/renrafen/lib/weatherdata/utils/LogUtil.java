/*
 * Wrappers over android.util.Log debug output. log and logTime build a tag from a fixed prefix,
 * the caller class's simple name and a method label, and logTime also adds the current millisecond
 * time. logText writes several lines under one aligned title.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    public final static boolean DEBUG_LOG = false;

    public final static boolean DEBUG_LOG_TIME = false;

    private final static String LOG_NAME = "sdk_log";

    public final static String LOG_SYNC = "sdk_sync";

    public final static void log(Context context, Class<?> cls, String mehtod, String log) {
        Log.d(LOG_NAME + "->" + cls.getSimpleName() + ":" + mehtod, log);
    }

    public final static void logTime(Context context, Class<?> cls, String mehtod, String log) {
        Log.d(LOG_NAME + ":" + System.currentTimeMillis() + "->" + cls.getSimpleName() + ":" + mehtod, log);
    }

    public final static void logText(String tag, String title, String ... logs) {
        String realTitle = title + "::";
        if (title == null) {
            realTitle = "::";
        }

        // The padding is the title length minus the two colons, so continuation lines put their ::
        // under the title's. For example, title net with logs a and b gives net::a, then a new
        // line of three spaces followed by ::b.
        int length = realTitle.length();
        StringBuffer tabString = new StringBuffer();
        for (int i=0;i<length-2;i++) {
            tabString.append(" ");
        }


        StringBuffer sb = new StringBuffer();
        sb.append(realTitle);
        for(int i=0;logs != null && i < logs.length;i++) {
            sb.append(logs[i]);
            if (i != logs.length - 1) {
                sb.append("\n");
                sb.append(tabString.toString());
                sb.append("::");
            }
        }

        Log.d(tag, sb.toString());
    }
}
