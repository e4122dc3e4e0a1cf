/*
 * Fetches weather for a city by trying weather sources one after another until one gives a
 * parsable response, then adds air-quality data before handing the result over. An Order holds the
 * list of source types and a cursor; getOnThread and getOnThreadSync advance it and call
 * themselves again after each failed source. A successful result goes through addAqi, which makes
 * one more request and then calls onResult; onResult posts the listener call to the UI thread. The
 * async get variants run this on ThreadPoolManager, while the getSync variants block the calling
 * thread. Connect, write and read timeouts for weather requests are kept in a private
 * SharedPreferences file and read again for every request.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrafen.lib.tools.net.HttpManager;
import com.renrafen.lib.tools.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.tools.net.params.HttpRequestParamsImplWithConfig;
import com.renrafen.lib.tools.net.params.IHttpRequestParams;
import com.renrafen.lib.tools.thread.UiThread;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class WeatherDataSource {

    private static final String AMBER_WEATHER_DATA_BASE_URL = "http://weather.example/api/v1/weather";
    private static final String ACCU_WEATHER_DATA_BASE_URL = "http://htc2.accu-weather.com/widget/htc2/weather-data.asp";
    private static final String ACCU_WEATHER_DATA_ANOTHER_BASE_URL = "http://accuwxturbo.accu-weather.com/widget/htc2/weather-data.asp";

    /**
     * These type ids also serve as indexes into ALL_URL, so the value of each constant must equal
     * the position of its URL in that list.
     */
    public static final int AMBER_WEATHER_DATA = 0;
    public static final int ACCU_WEATHER_DATA = 1;
    public static final int ACCU_WEATHER_DATA_ANOTHER = 2;
    @IntDef({AMBER_WEATHER_DATA, ACCU_WEATHER_DATA, ACCU_WEATHER_DATA_ANOTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeatherUrl {}

    /**
     * The order of the adds must match the type constants, because Order.getUrl and addOrderUrl
     * index this list by type.
     */
    public final static List<String> ALL_URL = new ArrayList<>();
    static {
        ALL_URL.add(AMBER_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_ANOTHER_BASE_URL);
    }

    /**
     * Sent as the "warning" parameter, and only on requests of type AMBER_WEATHER_DATA.
     */
    private static final String OPEN_WARNING = "1";

    private static final String AQI_DATA_URL = "http://aqi.example/query.php";

    /**
     * 根据城市获得天气信息
     * @param context
     * @param cityData 城市对象
     * @param dataResult 结果回调
     * @param extra 额外的绑定数据 会在回调结果中回调
     */
    public static final void get(final Context context, final CityData cityData,
                                 final IDataResult<WeatherData> dataResult,
                                 final Bundle extra) {
        // Uses the SDK-wide source order; the explicit-order overload below does the same work
        // with a caller-supplied Order.
        Order order = SDKContext.getOrder();
        get(context, cityData, order, dataResult, extra);
    }
    public static final void get(final Context context, final CityData cityData, @NonNull final Order order,
                                 final IDataResult<WeatherData> dataResult ,final Bundle extra) {
        // All network work runs on a pool thread. The result reaches dataResult later through
        // onResult, which posts it to the UI thread.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
               getOnThread(context, cityData, order, dataResult, extra);
            }
        });
    }

    public static final WeatherData getSync(final Context context, final CityData cityData,
                                            final Bundle extra) {
        Order order = SDKContext.getOrder();
        return getSync(context, cityData, order, extra);
    }

    public static final WeatherData getSync(final Context context, final CityData cityData,
                                            @NonNull final Order order, final Bundle extra) {
        // Blocks the caller through every source it tries plus the AQI request. It returns null
        // when every source fails.
        return getOnThreadSync(context, cityData, order, extra);
    }

    /**
     * @see {@link WeatherDataSource#get(Context, CityData, IDataResult, Bundle)}
     */
    @Deprecated
    public static final void getSync(final Context context, final CityData cityData,
                                    final IDataResult<WeatherData> dataResult,
                                    final Bundle extra) {
        Order order = SDKContext.getOrder();
        getSync(context, cityData, order, dataResult, extra);
    }
    /**
     * @see {@link WeatherDataSource#get(Context, CityData, IDataResult, Bundle)}
     */
    @Deprecated
    public static final void getSync(final Context context, final CityData cityData,
                                    @NonNull final Order order,
                                    final IDataResult<WeatherData> dataResult,
                                    final Bundle extra) {
        // Unlike its name suggests, this still reports only through the callback posted to the UI
        // thread; it just does the network work on the caller's thread.
        getOnThread(context, cityData, order, dataResult, extra);
    }

    private static final void getOnThread(final Context context, final CityData cityData,
                                          @NonNull final Order order,
                                          final IDataResult<WeatherData> dataResult,
                                          final Bundle extra) {
        // Each pass moves the Order's cursor forward once, so the recursion tries each listed
        // source at most once. For example, with order [1, 0]: source 1 returns empty and index
        // becomes 1, then source 0 fails too and index becomes 2, which is not below 2, so the
        // listener gets an error code and null data.
        if(!order.moveToNext()) {
            addAqi(context, IResultCode.RESULT_CODE_ERROR_NET, cityData, null, extra, dataResult);
            return;
        }

        int urlType = order.getType();
        String url = getDataUrl(urlType);
        IHttpRequestParams params = getDataParams(context, cityData, urlType);
        String response = HttpManager.getInstance(context).getSyncString(context, url, params);
        // A null or empty body counts as a failure of this source only; the next source in the
        // Order is tried.
        if(TextUtils.isEmpty(response)) {
            getOnThread(context, cityData, order, dataResult, extra);
            return;
        }

        // A body that the factory cannot turn into data (it returns null) is also skipped in
        // favour of the next source.
        WeatherData weatherData = WeatherDataFactory.creatorData(context, cityData, urlType, response);
        if(weatherData == null) {
            getOnThread(context, cityData, order, dataResult, extra);
        } else {
            addAqi(context, IResultCode.RESULT_CODE_SUC, cityData, weatherData, extra, dataResult);
        }
    }


    private static final WeatherData getOnThreadSync(final Context context, final CityData cityData,
                                          @NonNull final Order order,
                                          final Bundle extra) {
        // Same fallback loop as getOnThread, but addAqi gets a null listener here, so onResult
        // posts nothing and the outcome is only the return value.
        if(!order.moveToNext()) {
            addAqi(context, IResultCode.RESULT_CODE_ERROR_NET, cityData, null, extra, null);
            return null;
        }

        int urlType = order.getType();
        String url = getDataUrl(urlType);
        IHttpRequestParams params = getDataParams(context, cityData, urlType);
        String response = HttpManager.getInstance(context).getSyncString(context, url, params);
        if(TextUtils.isEmpty(response)) {
            return getOnThreadSync(context, cityData, order, extra);
        }

        WeatherData weatherData = WeatherDataFactory.creatorData(context, cityData, urlType, response);
        if(weatherData == null) {
            return getOnThreadSync(context, cityData, order, extra);
        } else {
            // The AQI data is added to weatherData in place, so the returned object includes it.
            addAqi(context, IResultCode.RESULT_CODE_SUC, cityData, weatherData, extra, null);
            return weatherData;
        }
    }

    private static void addAqi(Context context, int code, CityData cityData, WeatherData weatherData, Bundle extra, IDataResult<WeatherData> dataResult) {
        // Once every source has failed there is no data to enrich, so the AQI request is skipped
        // and the error code is passed straight on.
        if(weatherData == null) {
            onResult(context, code, weatherData, extra, dataResult);
            return;
        }
        IHttpRequestParams params = getAqiParams(context, cityData);
        String response = HttpManager.getInstance(context).getSyncString(context, AQI_DATA_URL, params);
        // AQI failure is not fatal: the weather data still goes out with the success code, just
        // without AQI fields.
        if(!TextUtils.isEmpty(response)) {
            WeatherDataFactory.addAqiData(context, weatherData, response);
        }

        onResult(context, code, weatherData, extra, dataResult);
    }

    /**
     * Variant of addAqi that returns the enriched data instead of calling a listener; it returns
     * null when given null data.
     */
    private static WeatherData addAqiSync(Context context, int code, CityData cityData, WeatherData weatherData, Bundle extra) {
        if(weatherData == null) {
            return null;
        }
        IHttpRequestParams params = getAqiParams(context, cityData);
        String response = HttpManager.getInstance(context).getSyncString(context, AQI_DATA_URL, params);
        if(!TextUtils.isEmpty(response)) {
            WeatherDataFactory.addAqiData(context, weatherData, response);
        }

        return weatherData;
    }

    private static void onResult(final Context context, final int code, @Nullable final WeatherData data,
                                 @Nullable final Bundle extra, @Nullable final IDataResult<WeatherData> dataResult) {
        // With no listener, the sync path simply ends here.
        if(dataResult == null) {
            return;
        }
        // The listener always runs on the UI thread, even when the fetch ran on the caller's
        // thread.
        UiThread.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                dataResult.onResult(context, code, data, extra);
            }
        });
    }

    /**
     * Any type outside the three constants falls back to the AMBER_WEATHER_DATA URL.
     */
    private static String getDataUrl(@WeatherUrl int urlType) {
        if(urlType == ACCU_WEATHER_DATA) {
            return ACCU_WEATHER_DATA_BASE_URL;
        } else if(urlType == ACCU_WEATHER_DATA_ANOTHER) {
            return ACCU_WEATHER_DATA_ANOTHER_BASE_URL;
        } else if(urlType == AMBER_WEATHER_DATA) {
            return AMBER_WEATHER_DATA_BASE_URL;
        }
        return AMBER_WEATHER_DATA_BASE_URL;
    }

    private static IHttpRequestParams getDataParams(Context context,
                                                    CityData cityData, @WeatherUrl int urlType) {
        // The timeouts are read from preferences on every call, so a change through
        // setWeatherDataLoadTimeout applies to the next request.
        IHttpRequestParams params = new HttpRequestParamsImplWithConfig(
                getWeatherDataConnectTimeout(context), getWeatherDataWriteTimeout(context),
                getWeatherDataReadTimeout(context));
        // A null city still yields a params object carrying the timeouts, only without any query
        // keys.
        if(cityData != null) {
            // The parameter names depend on the source. Both ACCU types share one key set, and the
            // language comes from the current resources locale.
            if(urlType == WeatherDataSource.AMBER_WEATHER_DATA) {
                params.put("lat", cityData.lat);
                params.put("lon", cityData.lng);
                params.put("lang", context.getResources().getConfiguration().locale.getLanguage());
                params.put("warning", OPEN_WARNING);

            } else {
                params.put("slat", cityData.lat);
                params.put("slon", cityData.lng);
                params.put("langid", context.getResources().getConfiguration().locale.getLanguage());
                params.put("metric", 1);

            }

        }
        return params;
    }

    /**
     * The AQI request uses default params, without the stored weather timeouts.
     */
    private static IHttpRequestParams getAqiParams(Context context, CityData cityData) {
        IHttpRequestParams params = new HttpRequestParamsImpl();
        if(cityData != null) {
            params.put("lat", cityData.lat);
            params.put("lng", cityData.lng);
        }
        return params;
    }

    /**
     * A single-use cursor over a list of source types. The index starts at -1, so moveToNext must
     * be called before getType. Requests advance it, so reuse needs clone().
     */
    public static class Order {

        private List<Integer> mList;
        private int index = -1;
        public Order() {
            mList = new ArrayList<>();
        }

        /**
         * Copies the list but not the cursor, so the copy starts again before the first source.
         */
        private Order(Order order) {
            if(order != null) {
                mList = new ArrayList<>(order.mList);
            } else {
                mList = new ArrayList<>();
            }
        }
        /**
         * Copies the caller's list, so later changes to that list do not affect the order. A null
         * or empty list gives an order that fails at once with the error code.
         */
        public Order(List<Integer> order) {
            if(order != null && order.size() > 0) {
                mList = new ArrayList<>(order);
            } else {
                mList = new ArrayList<>();
            }
        }

        /**
         * Types outside 0..ALL_URL.size()-1 are ignored. A repeated type moves to the end, so
         * adding 1, 0, 1 leaves [0, 1].
         */
        private void addOrderUrl(int type) {
            if(type < 0 || type >= ALL_URL.size()) {
                return;
            }

            if(mList.contains(type)) {
                mList.remove(Integer.valueOf(type));
            }
            mList.add(type);
        }

        /**
         * Returns false once the list is used up. The index keeps growing on further calls, so an
         * exhausted Order stays exhausted.
         */
        public boolean moveToNext() {
            index++;
            return index < mList.size();
        }

        /**
         * Valid only after moveToNext returned true; otherwise ArrayList.get throws for index -1
         * or for an index past the end.
         */
        public int getType() {
            return mList.get(index);
        }

        public String getUrl() {
            return ALL_URL.get(getType());
        }

        /**
         * Returns an order with the same list and a fresh cursor, so one configured order can
         * drive several requests.
         */
        @Override
        public Order clone() {
            return new Order(this);
        }

        /**
         * 用于调整获取数据的顺序
         */
        public static class OrderBuilder {
            /**
             * build() returns this same instance, so addOrder calls made after build() still
             * change the Order already handed out.
             */
            private Order order;
            public OrderBuilder() {
                order = new Order();
            }

            public OrderBuilder addOrder(@WeatherUrl Integer url) {
                order.addOrderUrl(url);
                return this;
            }

            public Order build() {
                return order;
            }

            public static Order build(List<Integer> order) {
                return new Order(order);
            }
        }
    }

    /**
     * Stored with apply(): the write to disk is asynchronous, but the values are visible to the
     * getters below right away.
     */
    public static void setWeatherDataLoadTimeout(Context context, long connectTimeout, long writeTimeout, long readTimeout) {
        SharedPreferences sp = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("connect_timeout", connectTimeout);
        edit.putLong("write_timeout", writeTimeout);
        edit.putLong("read_timeout", readTimeout);
        edit.apply();
    }

    /**
     * Returns 0 until a value has been stored; the write and read getters below behave the same
     * way.
     */
    private static long getWeatherDataConnectTimeout(Context context) {
        SharedPreferences sp = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        return sp.getLong("connect_timeout", 0);
    }

    private static long getWeatherDataWriteTimeout(Context context) {
        SharedPreferences sp = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        return sp.getLong("write_timeout", 0);
    }

    private static long getWeatherDataReadTimeout(Context context) {
        SharedPreferences sp = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        return sp.getLong("read_timeout", 0);
    }
}
