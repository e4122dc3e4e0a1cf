/*
 * Base settings screen that gets the shared unit and SDK config managers from SDKContext in
 * onCreate and registers itself as an observer of both. It removes both registrations in
 * onDestroy. Subclasses implement the two ConfigChangeObserver callbacks and reach the managers
 * through the protected getters, which hold values only after onCreate has run.
 */
package com.renrafen.lib.weatherdata.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

public abstract class AbsSettingActivity extends Activity implements WeatherDataUnitManager.ConfigChangeObserver, SDKConfigManager.ConfigChangeObserver {

    private Context mContext;

    private WeatherDataUnitManager mWeatherUnitConfig;
    private SDKConfigManager       mSdkConfigManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before registering, because both managers receive it as the Context argument.
        mContext            = this;
        mWeatherUnitConfig  = SDKContext.getInstance().getWeatherConfig();
        mSdkConfigManager   = SDKContext.getInstance().getSDKConfig();

        mWeatherUnitConfig.registerUnitObserver(mContext, this);
        mSdkConfigManager.registerConfigObserver(mContext, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWeatherUnitConfig.unregisterUnitObserver(mContext, this);
        mSdkConfigManager.unregisterConfigObserver(mContext, this);
    }

    protected SDKConfigManager getSDKConfigManager() {
        return mSdkConfigManager;
    }

    protected WeatherDataUnitManager   getWeatherDataUnitManager() {
        return mWeatherUnitConfig;
    }
}
