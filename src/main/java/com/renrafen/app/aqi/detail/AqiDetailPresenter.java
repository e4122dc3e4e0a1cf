/*
 * Fetches one city's weather from the SDK's CityWeatherManager and hands the result to an
 * IAqiDetailView. initWeatherData first asks for the stored weather by id. It falls back to
 * refreshAqiData when that lookup fails or its data is not usable. refreshAqiData requests an
 * update and reports success or failure. The last successful CityWeather is kept in
 * currentCityWeather, which initWeatherData reuses and which getCityName and getBackgroundResource
 * read.
 */
package com.renrafen.app.aqi.detail;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.utils.ResourceUtils;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;

/**
 * 空气质量详情的Presenter
 *
 */
public class AqiDetailPresenter {

    private int        cityId;
    private Context    context;

    private IAqiDetailView aqiDetailView;
    private CityWeather currentCityWeather;
    private final CityWeatherManager cityWeatherManager;

    public AqiDetailPresenter(Context context, int cityId, IAqiDetailView aqiDetailView) { this.cityId = cityId;
        this.aqiDetailView = aqiDetailView;
        this.context = context;
        cityWeatherManager = SDKContext.getInstance().getCityWeatherManager();
    }

    public void initWeatherData() {
        // A cached record is reused only if its data is usable. On a fresh presenter the field is
        // still null, so the lookup runs.
        if (currentCityWeather != null && currentCityWeather.weatherData.canUse) {
            aqiDetailView.refreshSucceed(currentCityWeather);
        } else {
            SDKContext.getInstance().getCityWeatherManager().getCityWeathersById(cityId, new IDataResult<CityWeather>() {
                @Override
                public void onResult(Context context, int resultCode, CityWeather cityWeather, Bundle bundle) {
                    // -1: success result code
                    if (resultCode == IResultCode.RESULT_CODE_SUC && cityWeather.weatherData.canUse) {
                        currentCityWeather = cityWeather;
                        aqiDetailView.refreshSucceed(cityWeather);
                    } else {
                        // Falls back to an update, so a single initWeatherData call can end in
                        // refreshFailed.
                        refreshAqiData();
                    }
                }
            });
        }
    }

    public void refreshAqiData() {
        cityWeatherManager.updateCityWeatherById(cityId, true, new IDataResult<CityWeather>() {
            @Override
            public void onResult(Context context, int resultCode, CityWeather cityWeather, Bundle bundle) {
                if (resultCode == IResultCode.RESULT_CODE_SUC) {
                    currentCityWeather = cityWeather;
                    aqiDetailView.refreshSucceed(cityWeather);
                } else {
                    aqiDetailView.refreshFailed(resultCode);
                }
            }
        });
    }

    /**
     * An empty name here and the bg_0_50 drawable below are the defaults before any successful
     * load.
     */
    public String getCityName() {
        return currentCityWeather != null? currentCityWeather.cityData.showAddressName : "";
    }

    public int getBackgroundResource() {
        return currentCityWeather != null ? ResourceUtils.getBgByAqi(currentCityWeather.weatherData.currentConditions.aqi.aqi) : R.drawable.bg_0_50;
    }
}
