/*
 * Base weather screen that registers itself with the shared CityWeatherManager in onCreate and
 * removes that registration in onDestroy. Its CityWeatherObserver callbacks are therefore tied to
 * the activity's lifetime.
 */
package com.renrafen.lib.weatherdata.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

public abstract class AbsWeatherActivity extends Activity implements CityWeatherManager.CityWeatherObserver {

    private Context mContext;
    private CityWeatherManager mManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManager = SDKContext.getInstance().getCityWeatherManager();
        mManager.registerCityWeatherObserver(mContext, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mManager.unregisterCityWeatherObserver(mContext, this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    protected CityWeatherManager getCityWeatherManager() {
        return mManager;
    }
}
