/*
 * Backs each typed getter and setter of IConfig with one SharedPreferences key, opening the
 * subclass's file afresh through getTabName and getTabMode on every call. Writes go through apply,
 * so the next read sees them at once while the disk write happens later. All types share the
 * file's key space, so one key should be used with one type only.
 */
package com.renrafen.lib.tools.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.lib.weatherdata.interf.IConfig;

/**
 * IConfig over the SharedPreferences file that the subclass names. The file is looked up on every
 * call with the context passed in. byte and short are kept as int, Double as its text.
 */
public abstract class AbsConfigSharedPreference implements IConfig<String> {

    /**
     * Nothing is kept from this context; the context passed to each call decides which app's
     * preferences are used.
     */
    public AbsConfigSharedPreference(Context context) {
    }

    protected abstract String getTabName(Context context);

    protected abstract int getTabMode(Context context);

    private SharedPreferences sp(Context context) {
        // Both abstract methods run on every access, so they must return the same values each time
        // or calls will land in different files.
        return context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    @Override
    public String getConfig(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    @Override
    public void setConfig(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    @Override
    public int getConfig(Context context, String key, int def) {
        // SharedPreferences throws ClassCastException when a key holds a value of another type,
        // for example one written with setConfig(String).
        return sp(context).getInt(key, def);
    }

    @Override
    public void setConfig(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    @Override
    public float getConfig(Context context, String key, float def) {
        return sp(context).getFloat(key, def);
    }

    @Override
    public void setConfig(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    @Override
    public boolean getConfig(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    @Override
    public void setConfig(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    @Override
    public byte getConfig(Context context, String key, byte def) {
        // The cast loses nothing for values written by setConfig(byte). An int of 300 stored some
        // other way would read back as 44.
        return (byte) sp(context).getInt(key, def);
    }

    @Override
    public void setConfig(Context context, String key, byte value) {
        sp(context).edit().putInt(key, value).apply();
    }

    @Override
    public long getConfig(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    @Override
    public void setConfig(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    @Override
    public short getConfig(Context context, String key, short def) {
        return (short) sp(context).getInt(key, def);
    }

    @Override
    public void setConfig(Context context, String key, short value) {
        sp(context).edit().putInt(key, value).apply();
    }

    @Override
    public Double getConfig(Context context, String key, Double def) {
        String value = sp(context).getString(key, null);
        // A stored string that is not a number makes Double.valueOf throw NumberFormatException.
        return value == null ? def : Double.valueOf(value);
    }

    @Override
    public void setConfig(Context context, String key, Double value) {
        // putString with null removes the key, so later reads return the caller's default. Because
        // the value lives in a string slot, getConfig(String) on the same key reads back text such
        // as "2.5".
        sp(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }
}
