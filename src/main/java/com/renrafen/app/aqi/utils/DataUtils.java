/*
 * Turns an air-quality reading into display rows, one per pollutant, each holding a localized
 * title, the value as text, and a unit string.
 */
package com.renrafen.app.aqi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.data.AqiItemBean;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

    @NonNull
    public static List<AqiItemBean> generateAqiItemList(@NonNull Context context, @NonNull WeatherData.Aqi dailyConditions) {
        List<AqiItemBean> aqiShowDataList = new ArrayList<>();
        float pm25 = dailyConditions.normal.pm25;
        float pm10 = dailyConditions.normal.pm10;
        float o3 = dailyConditions.normal.o3;
        float so2 = dailyConditions.normal.so2;
        float no2 = dailyConditions.normal.no2;
        float co = dailyConditions.normal.co;
        Resources resources = context.getResources();
        AqiItemBean aqiItemBean;
        // Rows follow a fixed order (pm25, pm10, o3, so2, no2, co), and a pollutant appears only
        // when its value is above zero. Zero, negative or NaN values are left out, so a reading
        // with every value at 0 gives an empty list.
        if (pm25 > 0.0f) {
            // String.valueOf keeps the float formatting, so a value of 35 is shown as 35.0.
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_PM25), String.valueOf(pm25), resources.getString(R.string.aqi_unit_ugm3));
            aqiShowDataList.add(aqiItemBean);
        }
        if (pm10 > 0.0f) {
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_PM10), String.valueOf(pm10), resources.getString(R.string.aqi_unit_ugm3));
            aqiShowDataList.add(aqiItemBean);
        }
        if (o3 > 0.0f) {
            // O3, SO2 and NO2 use the ppb unit string and CO uses ppm, while both particle sizes
            // use the ugm3 one.
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_O3), String.valueOf(o3), resources.getString(R.string.aqi_unit_ppb));
            aqiShowDataList.add(aqiItemBean);
        }
        if (so2 > 0.0f) {
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_SO2), String.valueOf(so2), resources.getString(R.string.aqi_unit_ppb));
            aqiShowDataList.add(aqiItemBean);
        }

        if (no2 > 0.0f) {
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_NO2), String.valueOf(no2), resources.getString(R.string.aqi_unit_ppb));
            aqiShowDataList.add(aqiItemBean);
        }
        if (co > 0.0f) {
            aqiItemBean = new AqiItemBean(resources.getString(R.string.aqi_title_CO), String.valueOf(co), resources.getString(R.string.aqi_unit_ppm));
            aqiShowDataList.add(aqiItemBean);
        }
        return aqiShowDataList;
    }
}
