/*
 * Typed settings contract keyed by T: setConfig stores a value under a key and getConfig reads it
 * back given a default of the matching type, with a Context on every call. The static type of the
 * default picks the overload, so a default of 5 reads an int while 5L reads a long.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.Context;

public interface IConfig<T> {

    String getConfig(Context context, T key, String def);
    void   setConfig(Context context, T key, String value);

    int    getConfig(Context context, T key, int def);
    void   setConfig(Context context, T key, int value);

    float    getConfig(Context context, T key, float def);
    void   setConfig(Context context, T key, float value);

    boolean getConfig(Context context, T key, boolean def);
    void   setConfig(Context context, T key, boolean value);

    byte getConfig(Context context, T key, byte def);
    void   setConfig(Context context, T key, byte value);

    long getConfig(Context context, T key, long def);
    void   setConfig(Context context, T key, long value);

    short getConfig(Context context, T key, short def);
    void   setConfig(Context context, T key, short value);

    Double getConfig(Context context, T key, Double def);
    void   setConfig(Context context, T key, Double value);
}
