package com.renrafen.lib.tools.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UiThread {

    /**
     * Posts the runnable to the main thread, so it runs after the caller returns even when the
     * caller is already on that thread.
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
