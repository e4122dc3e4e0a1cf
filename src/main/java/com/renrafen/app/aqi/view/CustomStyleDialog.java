/*
 * Keeps at most one loading dialog: showDialog first dismisses any open dialog, then builds a new
 * one through DialogUtil and shows it. dismissDialog drops the reference even when the dialog was
 * already hidden.
 */
package com.renrafen.app.aqi.view;

import android.app.Dialog;
import android.content.Context;

import com.renrafen.app.aqi.utils.DialogUtil;

/**
 * The loading dialog of one screen; showDialog takes DialogUtil's dialog types.
 */
public class CustomStyleDialog {

    private final Context mContext;
    private Dialog mDialog;

    public CustomStyleDialog(Context context) {
        mContext = context;
    }

    public void showDialog(int type) {
        dismissDialog();
        mDialog = DialogUtil.createLoadingDialog(mContext, type);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
