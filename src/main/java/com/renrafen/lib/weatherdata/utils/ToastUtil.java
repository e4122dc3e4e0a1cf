/*
 * Shows short toasts through one shared Toast that is reused with new text, so rapid messages
 * replace each other instead of queuing. Each call pushes back a cancel task to 2000 ms later, and
 * that task hides the toast and drops it.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;
    private static final Object OBJECT = new Object();
    /**
     * Created at class load with no Looper given, so it binds to the Looper of the thread that
     * first initializes the class, and that thread must have one.
     */
    private static Handler mHandler = new Handler();
    private static Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
            synchronized (OBJECT) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = null;
            }
        }
    };

    public static void showToast(Context mContext, int resId) {
        showToast(mContext, mContext.getResources().getString(resId));

    }

    /**
     * Empty or null text is ignored. A null context aborts only when no toast exists yet, because
     * an existing toast is reused.
     */
    public static void showToast(Context context, String text) {
        if (TextUtils.isEmpty(text))
            return;
        mHandler.removeCallbacks(cancelToast);
        synchronized (OBJECT) {
            if (mToast == null) {
                if (context == null)
                    return;
                mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
            }
        }
        mHandler.postDelayed(cancelToast, 2000);
        mToast.show();
    }

    /**
     * Drops the shared reference so the next showToast builds a new Toast; a toast already on
     * screen and the pending cancel task are left as they are.
     */
    public static void destroy() {
        synchronized (OBJECT) {
            mToast = null;
        }
    }
}
