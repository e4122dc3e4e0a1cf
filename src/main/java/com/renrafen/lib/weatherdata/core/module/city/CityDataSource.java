/*
 * Looks up cities by name through a geocoding HTTP service and delivers the parsed list to an
 * IDatasResult listener. The public entry points choose the starting service and whether to block.
 * The private get either runs toGet inline or on a new thread. toGet fetches, falls back to the
 * other service once on an empty or bad reply, then maps the outcome to a result code.
 * onResultByUi delivers the result on the caller's thread for sync requests and on the UI thread
 * otherwise.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.lib.tools.thread.UiThread;
import com.renrafen.lib.weatherdata.interf.IDatasResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;
import com.amberweather.location.OKHttpGetClientUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CityDataSource {
    /**
     * Both prefixes end in "address=" so the encoded search key can be appended directly.
     */
    private static final String SEARCH_BY_GOOGLE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private static final String SEARCH_BY_AMBER_URL = "https://geo.example/geo_translation.php?f=json&address=";

    /**
     * 获取城市列表 (请求多起时，异步返回 )
     *
     * @param context
     * @param cityNameKey
     * @param extra
     * @param l
     */
    public static final void get(final Context context, final String cityNameKey, Bundle extra, final IDatasResult<CityData> l) {
        get(context, cityNameKey, true, true, extra, l, false);
    }

    /**
     * Starts with the non-Google service and runs the request on the calling thread, so the caller
     * blocks until the listener has been called.
     */
    public static final void getSync(final Context context, final String cityNameKey, Bundle extra, final IDatasResult<CityData> l) {
        get(context, cityNameKey, false, true, extra, l, true);
    }

    /**
     * 获取城市列表 (请求多起时，异步返回 )
     *
     * @param context
     * @param cityNameKey
     * @param useGoogle
     * @param extra
     * @param l
     */
    private static final void get(final Context context, final String cityNameKey, final boolean useGoogle, final boolean retryOther, final Bundle extra
            , final IDatasResult<CityData> l, final boolean isSyncRequest) {
        // Sync requests run on the current thread; async ones get a fresh thread per call with no
        // pooling.
        if (isSyncRequest) {
            toGet(context, cityNameKey, useGoogle, retryOther, extra, l, isSyncRequest);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    toGet(context, cityNameKey, useGoogle, retryOther, extra, l, isSyncRequest);
                }
            }).start();
        }
    }

    /**
     * 真实请求
     *
     * @param context
     * @param cityNameKey
     * @param useGoogle
     * @param extra
     * @param l
     */
    private static final void toGet(final Context context, final String cityNameKey, final boolean useGoogle
            , final boolean retryOther, final Bundle extra, final IDatasResult<CityData> l, boolean isSyncRequest) {

        // The key is trimmed then URL-encoded, e.g. " New York " becomes "New+York"; the language
        // parameter name differs per service and takes Locale.toString(), such as "en_US".
        String u = (useGoogle ? SEARCH_BY_GOOGLE_URL : SEARCH_BY_AMBER_URL) + URLEncoder.encode(cityNameKey.trim())
                + "&sensor=true&" + (useGoogle ? "language=" : "lang=") + Locale.getDefault().toString();
        String json = OKHttpGetClientUtil.getDataStringFromUrl(u);
        int code;
        List<CityData> cityLists = null;
        // An empty body or the "__badrequest__" marker counts as failure.
        if (TextUtils.isEmpty(json) || json.equals("__badrequest__")) {
            if (retryOther) {
                // The retry passes retryOther false, so at most one fallback to the other service
                // happens.
                toGet(context, cityNameKey, !useGoogle, false, extra, l, isSyncRequest);
                return;
            }
            // An empty body is reported as a network error; the marker string is reported as an
            // API error.
            if (TextUtils.isEmpty(json)) {
                code = IResultCode.RESULT_CODE_ERROR_NET;
            } else {
                code = IResultCode.RESULT_CODE_ERROR_API;
            }

        } else {
            cityLists = CityDataFactory.creatorDatas(context, json);
            // An empty list still counts as success; only a null list from the factory is unknown.
            if (cityLists != null) {
                code = IResultCode.RESULT_CODE_SUC;
            } else {
                code = IResultCode.RESULT_CODE_ERROR_UNKNOWN;
            }
        }
        onResultByUi(context, code, cityLists, extra, l, isSyncRequest);
    }

    private static final void onResultByUi(final Context context, final int code, final List<CityData> cityLists, final Bundle extra, final IDatasResult<CityData> l, boolean isSyncRequest) {
        // The result is dropped when there is no listener or the context is a finishing Activity.
        if (l != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {

            if (isSyncRequest) {
                l.onResult(context, code, cityLists, extra);
            } else {
                UiThread.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        l.onResult(context, code, cityLists, extra);
                    }
                });
            }

        }
    }
}
