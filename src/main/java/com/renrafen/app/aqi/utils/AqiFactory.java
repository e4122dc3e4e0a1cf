/*
 * Builds the detail bean for one city from its weather record: the AQI value, city id, the data's
 * usable flag, the plain city name and the pollutant rows from DataUtils.
 */
package com.renrafen.app.aqi.utils;

import android.content.Context;

import com.renrafen.app.aqi.data.AqiBean;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

public class AqiFactory {

    public static AqiBean createAqiBeanFromCityWeather(Context context, CityWeather newData) {
        WeatherData.Aqi aqiData = newData.weatherData.currentConditions.aqi;
        return new AqiBean.Builder().aqi(aqiData.aqi).cityId(newData.cityId).canUse(newData.weatherData.canUse).cityName(newData.cityData.cityName).dataList(DataUtils.generateAqiItemList(context, aqiData)).build();
    }
}
