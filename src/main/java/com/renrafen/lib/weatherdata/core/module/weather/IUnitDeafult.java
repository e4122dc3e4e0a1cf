package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

/**
 * Default units; WeatherDataUnit.setDefaultUnit copies them when getVersion is higher than the
 * version stored.
 */
public interface IUnitDeafult {
    int getVersion(Context context);

    String getSpeed(Context context);

    String getTemp(Context context);

    String getDistance(Context context);

    String getPres(Context context);

    String getPrec(Context context);

    String getClock24(Context context);
}
