/*
 * Persists widget and weather settings across three Android preference stores. The "mul_widget"
 * file holds the city JSON, the weather JSON, the selected city index and a theme package name.
 * The "mul_world" file holds a selection mode, and the app's default preferences hold per-widget
 * time-format flags. Every getter supplies a default when nothing was stored. The 24-hour lookup
 * reads the stored format only after the per-widget "has set time" flag is true, and falls back to
 * the device setting otherwise.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

public class Preferences {
    /**
     * These are the values stored under SELECT_MODE; NO_SELECT (-1) is also what getSelectMode
     * returns before setSelectMode has ever been called.
     */
    public static final int SELECT_MODE_NO_SELECT = -1;
    public static final int SELECT_MODE_SELECT_OK = 0;
    public static final int SELECT_MODE_SELECT_CANCEL = 1;
    public static final String SP_WORLD_READABLE_NAME = "mul_world";
    public static final String SP_NAME = "mul_widget";
    public static final String SELECT_MODE = "select_mode";

    private static final String CURRENT_CITY_INDEX = "current_index";
    private static final String CITY_DATA = "city_data";
    private static final String WEATHER_DATA = "weather_data";
    private static String THEME_PKG_NAME = "theme_pkg_name";

    public static final String TWENTYFOUR_FORMAT = "24_format";
    public static final String HAS_SET_TIME = "has_set_time";

    public static void setSelectMode(Context ctx, int mode) {
        getWorldReadablePreferences(ctx).edit().putInt(SELECT_MODE, mode).apply();
    }

    public static int getSelectMode(Context ctx) {
        return getWorldReadablePreferences(ctx).getInt(SELECT_MODE, SELECT_MODE_NO_SELECT);
    }

    /**
     * Protected, so subclasses can reach the "mul_world" store that holds the selection mode.
     */
    protected static SharedPreferences getWorldReadablePreferences(Context ctx) {
        return ctx.getSharedPreferences(SP_WORLD_READABLE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * Returns the raw string saved by saveCityDate, or "" when nothing has been saved, so callers
     * must handle the empty case before parsing it.
     */
    public static String getCityDateJson(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(CITY_DATA, "");
    }

    /**
     * apply() writes to disk in the background, but the in-memory map is updated at once, so a
     * following getCityDateJson in the same process already sees the new value.
     */
    public static void saveCityDate(Context context, String cityDate) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(CITY_DATA, cityDate);
        editor.apply();
    }

    /**
     * Stores the string under WEATHER_DATA and replaces any earlier value; getWeatherDate reads it
     * back and gives "" if it is unset.
     */
    public static void saveWeatherDate(Context context, String cityDate) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(WEATHER_DATA, cityDate);
        editor.apply();
    }

    public static String getWeatherDate(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(WEATHER_DATA, "");
    }

    /**
     * Defaults to 0, the first city; nothing here checks the index against the stored city list.
     */
    public static int getCurrentCityIndex(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(CURRENT_CITY_INDEX, 0);
    }

    public static void saveCurrentCityIndex(Context context, int index) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(CURRENT_CITY_INDEX, index);
        editor.apply();
    }

    /**
     * When no theme was set, the caller's own package name is returned as the default.
     */
    public static String getThemeForNotMainWidget(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(THEME_PKG_NAME, context.getPackageName());
    }

    public static void setThemeForNotMainWidget(Context context, String themePkgName) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(THEME_PKG_NAME,themePkgName);
        editor.apply();
    }

    /**
     * Keys are per widget because the id is appended, so widget 7 uses "24_format7". commit()
     * writes synchronously on the calling thread, unlike the apply() calls above.
     */
    public static void set24FormatStat(Context context, Boolean value, int appwidgetid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(TWENTYFOUR_FORMAT + appwidgetid, value).commit();
    }

    /**
     * The stored value counts only after setSetTimeStat(..., true) for this widget. Until then the
     * device's current 24-hour setting is returned, so the widget follows system changes. The
     * result is a boxed Boolean but is never null.
     */
    public static Boolean get24FormatStat(Context context, int appwidgetid) {
        Boolean b;
        if (getSetTimeStat(context, appwidgetid)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            b = prefs.getBoolean(TWENTYFOUR_FORMAT + appwidgetid, false);
        } else {
            b = get24HourMode(context);
        }
        return b;
    }

    /**
     * Clearing this flag to false makes get24FormatStat follow the device setting again, while the
     * stored format value stays in place.
     */
    public static void setSetTimeStat(Context context, int appwidgetid, boolean value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(HAS_SET_TIME + appwidgetid, value).commit();
    }

    public static boolean getSetTimeStat(Context context, int appwidgetid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(HAS_SET_TIME + appwidgetid, false);
    }

    private static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
