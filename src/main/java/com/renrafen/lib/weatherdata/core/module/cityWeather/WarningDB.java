/*
 * Stores, per city, an MD5 of that city's current weather warning in a private
 * SharedPreferences-backed table. setCityWarningInfo records the hash, and hadCityWarningInfo
 * compares the current warning's hash with the stored one. Together they tell whether this exact
 * warning was already recorded.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renrafen.lib.tools.MD5Util;
import com.renrafen.lib.tools.storage.impl.AbsConfigSharedPreference;

public class WarningDB extends AbsConfigSharedPreference {
    /**
     * volatile together with double-checked locking in getInstance ensures that only one instance
     * is ever created and that other threads see it fully built.
     */
    private static volatile WarningDB mInstance = null;

    private final String DB_NAME = "__sdk_weather_data_worring_infos";
    /**
     * Each city's entry key is this prefix followed by its cityId.
     */
    private final String KEY_START = "city_id_";

    static WarningDB getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WarningDB.class) {
                if (mInstance == null) {
                    mInstance = new WarningDB(context);
                }
            }
        }
        return mInstance;
    }

    private WarningDB(Context context) {
        super(context);
    }

    @Override
    protected String getTabName(Context context) {
        return DB_NAME;
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * Returns true when there is no warning with isExit() true, since there is nothing to record;
     * false when no hash is stored; otherwise true only if the stored hash equals the current one.
     */
    public boolean hadCityWarningInfo(Context context, @Nullable CityWeather cityWeather) {
        boolean result = true;
        if(cityWeather != null && cityWeather.weatherData != null && cityWeather.weatherData.weatherWarning != null && cityWeather.weatherData.weatherWarning.isExit()) {
            String value = getConfig(context, KEY_START + cityWeather.cityId, "");
            if(TextUtils.isEmpty(value)) {
                result = false;
            }else {
                result = TextUtils.equals(value, toMD5(cityWeather));
            }
        }
        return result;
    }

    /**
     * Only a warning with isExit() true is recorded; the previous hash for that city is
     * overwritten.
     */
    public void setCityWarningInfo(Context context, CityWeather cityWeather) {
        if(cityWeather != null && cityWeather.weatherData != null && cityWeather.weatherData.weatherWarning != null && cityWeather.weatherData.weatherWarning.isExit()) {
            setConfig(context, KEY_START + cityWeather.cityId, toMD5(cityWeather));
        }
    }

    private String toMD5(CityWeather cityWeather) {
        String md5 = "";
        // Returns "" when any link in the chain is null.
        if(cityWeather == null || cityWeather.weatherData == null || cityWeather.weatherData.weatherWarning == null) {
            return md5;
        }
        // The fields are joined with no separators, so any change in one of them changes the hash.
        StringBuffer sbf = new StringBuffer();
        sbf.append(cityWeather.weatherData.weatherWarning.type);
        sbf.append(cityWeather.weatherData.weatherWarning.grade);
        sbf.append(cityWeather.weatherData.weatherWarning.number);
        sbf.append(cityWeather.weatherData.weatherWarning.startTime);
        sbf.append(cityWeather.weatherData.weatherWarning.endTime);
        sbf.append(cityWeather.weatherData.weatherWarning.startTimeUTC);
        sbf.append(cityWeather.weatherData.weatherWarning.endTimeUTC);
        sbf.append(cityWeather.weatherData.weatherWarning.attr);
        sbf.append(cityWeather.weatherData.weatherWarning.numberNWS);
        sbf.append(cityWeather.weatherData.weatherWarning.content);
        sbf.append(cityWeather.weatherData.weatherWarning.mBackgroundColor);
        sbf.append(cityWeather.weatherData.weatherWarning.isShowWarning);
        sbf.append(cityWeather.weatherData.weatherWarning.releaseText);
        sbf.append(cityWeather.weatherData.weatherWarning.releaseTime);
        sbf.append(cityWeather.weatherData.weatherWarning.displayTime);
        md5 = MD5Util.MD5(sbf.toString());
        return md5;
    }
}
