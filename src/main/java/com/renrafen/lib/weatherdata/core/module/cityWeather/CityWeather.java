package com.renrafen.lib.weatherdata.core.module.cityWeather;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

/**
 * A stored city with its weather. Two are equal when their cityId is.
 */
public class CityWeather {

    /**
     * 0 (CityData.LOACTION_CITYID) is the city found from the device's location.
     */
    public int cityId;
    public CityData cityData;
    public WeatherData weatherData;
    public boolean isCurrent;
    public boolean needWeather;

    public CityWeather() {
        this(new CityData(SDKContext.getContext()));
    }

    public CityWeather(CityData cityData) {
        this.cityData = cityData;
        this.weatherData = new WeatherData(SDKContext.getContext());
    }

    public boolean isAutoLocationCity() {
        return cityId == CityData.LOACTION_CITYID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityWeather && ((CityWeather) o).cityId == cityId;
    }

    @Override
    public int hashCode() {
        return cityId;
    }
}
