package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

/**
 * One result with its code: -1 (IResultCode.RESULT_CODE_SUC) on success, another code on failure.
 */
public interface IDataResult<T> {
    void onResult(Context context, int code, T data, Bundle extra);
}
