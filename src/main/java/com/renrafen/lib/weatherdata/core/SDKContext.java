package com.renrafen.lib.weatherdata.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.lib.weatherdata.interf.IDataSql;

/**
 * The library's entry. The application hands its context in with init, from attachBaseContext,
 * before the content provider is created.
 */
public class SDKContext {

    private static Context mContext;
    private static volatile SDKContext mInstance;
    private static final SDKSyncManager SYNC_MANAGER = new SDKSyncManager();

    public static void init(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public static SDKContext getInstance() {
        if (mInstance == null) {
            synchronized (SDKContext.class) {
                if (mInstance == null) {
                    mInstance = new SDKContext();
                }
            }
        }
        return mInstance;
    }

    public CityWeatherManager getCityWeatherManager() {
        return CityWeatherManager.getInstance();
    }

    public WeatherDataUnitManager getWeatherConfig() {
        return WeatherDataUnitManager.getInstance();
    }

    public SDKConfigManager getSDKConfig() {
        return SDKConfigManager.getInstance();
    }

    public static IDataSql<CityWeather> getSDKCityWeatherStorage() {
        return CityWeatherDB.getInstance(mContext);
    }

    public static SDKSyncManager getSDKSyncManager() {
        return SYNC_MANAGER;
    }

    /**
     * A new order on each call, since an order is used up as it is walked: the JSON source first,
     * then the two XML sources.
     */
    public static WeatherDataSource.Order getOrder() {
        return new WeatherDataSource.Order.OrderBuilder()
                .addOrder(WeatherDataSource.AMBER_WEATHER_DATA)
                .addOrder(WeatherDataSource.ACCU_WEATHER_DATA)
                .addOrder(WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER)
                .build();
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Works out the main app again and moves the city observer to its provider.
     */
    public static void resetMainApp() {
        SDKContentProvider.ContentProviderUriUtil.getInstance(mContext).reset(mContext);
        CityWeatherManager.getInstance().resetMianApp(true);
    }
}
