package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * A list result with its code: -1 (IResultCode.RESULT_CODE_SUC) on success, another code on failure.
 */
public interface IDatasResult<T> {
    void onResult(Context context, int code, List<T> data, Bundle extra);
}
