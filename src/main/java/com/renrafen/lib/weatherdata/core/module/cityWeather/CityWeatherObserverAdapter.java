/*
 * Observer base class whose every callback does nothing, so subclasses override only the
 * notifications they care about.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;

import java.util.List;

public abstract class CityWeatherObserverAdapter implements CityWeatherManager.CityWeatherObserver {
    @Override
    public void onCityChange(Context context, List<CityWeather> cityWeathers, int changeType, CityWeather changedWeather) {
    }

    @Override
    public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
        // Default answer for warning notifications when a subclass does not override it.
        return false;
    }

    @Override
    public void onWeatherChange(Context context, List<CityWeather> cityWeathers, int changeType, CityWeather changedWeather) {
    }

    @Override
    public void onCityWeatherChange(Context context, List<CityWeather> cityWeathers, int moduleType, int changeType, CityWeather changedWeather) {
    }
}
