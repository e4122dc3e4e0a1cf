/*
 * Callbacks through which AqiDetailPresenter reports a loaded CityWeather or a failure code.
 */
package com.renrafen.app.aqi.detail;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

public interface IAqiDetailView {
    void refreshSucceed(CityWeather cityWeather);
    void refreshFailed(int resultCode);
}
