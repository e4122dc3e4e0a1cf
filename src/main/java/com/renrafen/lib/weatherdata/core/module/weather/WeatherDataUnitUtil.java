/*
 * Turns raw weather readings and timestamps into display values for the unit the user has chosen,
 * and maps unit codes to string resource ids. Most quantities come as a pair: a value method that
 * converts a number, and a resource method that returns the label id for the same unit code. The
 * overloads without a unit argument read the current unit code from the WeatherDataUnitManager
 * singleton, so value and label stay in step only while that setting does not change between the
 * two calls. Wind direction and elapsed-time text are resolved through localized string resources
 * from the context.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.R;

/**
 * Every method is static and keeps no state of its own, so the class can be called from any place
 * that has a Context.
 */
public class WeatherDataUnitUtil {
    /**
     * Returned by every resource lookup when the unit code matches none of its known codes, so a
     * caller must check for it before passing the id to getString.
     */
    public static final int RES_NONE = 0;

    /**
     * Buckets the elapsed time by thresholds in milliseconds: under a minute, then minutes, hours
     * and days, then 30-day months up to 360 days. A difference below 60000, which includes a
     * negative one from a future timestamp, gives the within-one-minute text. From 31104000000 ms
     * on, no branch matches and the single-space default is returned.
     */
    @NonNull
    public static String getLastUpateTime(Context context, long lastUpdateTime) {
        String lastUpdate = " ";
        long time_diff = System.currentTimeMillis() - lastUpdateTime;
        if (time_diff < 60000) {
            lastUpdate = context.getString(R.string.update_within_one_minute);
        } else if (time_diff >= 60000 && time_diff < 3600000) {
            // Example: a difference of 5,400,000 ms (90 minutes) is not below 3,600,000, so it
            // skips this branch and reaches the hours branch, where integer division gives a count
            // of 1.
            lastUpdate = getLastUpdateTimeStr(context, time_diff, R.string.minutes, 60000);
        } else if (time_diff >= 3600000 && time_diff < 86400000) {
            lastUpdate = getLastUpdateTimeStr(context, time_diff, R.string.hours, 3600000);
        } else if (time_diff >= 86400000 && time_diff < 2592000000L) {
            lastUpdate = getLastUpdateTimeStr(context, time_diff, R.string.days, 86400000);
        } else if (time_diff >= 2592000000L && time_diff < 31104000000L) {
            lastUpdate = getLastUpdateTimeStr(context, time_diff, R.string.months, 2592000000L);
        }
        return lastUpdate;
    }

    @NonNull
    public static String getLastUpdateTimeStr(Context context, long time_diff, int time_unit_resid, long base_time) {
        String time_unit = context.getString(time_unit_resid);
        // When the count is above 1 and the label is made only of ASCII letters, its last
        // character is cut off before it is appended. Labels in other scripts, or with spaces or
        // brackets, are kept whole.
        if (time_diff / base_time > 1 && time_unit.matches("^[a-zA-Z]*")) {
            time_unit = time_unit.substring(0, time_unit.length() - 1);
        }
        long updateTime = time_diff / base_time;
        String lastUpdate = context.getString(R.string.last_updated) + time_diff / base_time + " " + time_unit;
        // The "(s)" marker in the joined text is removed for a count of 0 or 1. For larger counts
        // only the brackets are stripped, so the s stays. This runs over the whole phrase, prefix
        // included.
        if (updateTime < 2) {
            lastUpdate = lastUpdate.replace("(s)", "");
        } else {
            lastUpdate = lastUpdate.replace("(", "").replace(")", "");
        }
        return lastUpdate;
    }

    public static float getSpeedVal(Context context, float speed) {
        return getSpeedVal(context, speed, getSpeedUnit(context));
    }

    /**
     * Treats the input as metres per second and divides by a per-unit factor. An unknown code
     * leaves the result at 0. Example: 10 in "kt" is 10 / 0.51444 = 19.438…, which is returned as
     * 19.4.
     */
    public static float getSpeedVal(Context context, float speed, @NonNull String unit) {
        double speedMps = speed;
        double result = 0;

        if (TextUtils.equals(unit, "mps")) {
            result = speedMps;
        } else if (TextUtils.equals(unit, "kph")) {
            result = speedMps / 0.279;
        } else if (TextUtils.equals(unit, "mph")) {
            result = speedMps / 0.449;
        } else if (TextUtils.equals(unit, "kt")) {
            result = speedMps / 0.51444;
        } else if (TextUtils.equals(unit, "BFT")) {
            if (speedMps <= 0.2) {
                result = 0;
            } else if (speedMps <= 1.5) {
                result = 1;
            } else if (speedMps <= 3.3) {
                result = 2;
            } else if (speedMps <= 5.4) {
                result = 3;
            } else if (speedMps <= 7.9) {
                result = 4;
            } else if (speedMps <= 10.7) {
                result = 5;
            } else if (speedMps <= 13.8) {
                result = 6;
            } else if (speedMps <= 17.1) {
                result = 7;
            } else if (speedMps <= 20.7) {
                result = 8;
            } else if (speedMps <= 24.4) {
                result = 9;
            } else if (speedMps <= 28.4) {
                result = 10;
            } else if (speedMps <= 32.6) {
                result = 11;
            } else if (speedMps <= 36.9) {
                result = 12;
            } else if (speedMps <= 41.4) {
                result = 13;
            } else if (speedMps <= 46.1) {
                result = 14;
            } else if (speedMps <= 50.9) {
                result = 15;
            } else if (speedMps <= 56.0) {
                result = 16;
            } else if (speedMps > 56.0) {
                result = 17;
            }
        }
        // Rounds to one decimal place for every unit: the value is scaled by 10, rounded, then
        // divided back.
        return (float) (Math.round(result * 10) / 10.0);
    }

    public static int getSpeedRes(Context context) {
        return getSpeedRes(context, getSpeedUnit(context));
    }

    /**
     * Codes are matched exactly and with case, so "bft" or "KPH" fall through to RES_NONE.
     */
    public static int getSpeedRes(Context context, @NonNull String unit) {
        return TextUtils.equals(unit, "mps")
                ? R.string._lib_weatherdata_weatherunit_speed_mps
                : TextUtils.equals(unit, "kph")
                ? R.string._lib_weatherdata_weatherunit_speed_kph
                : TextUtils.equals(unit, "mph")
                ? R.string._lib_weatherdata_weatherunit_speed_mph
                : TextUtils.equals(unit, "kt")
                ? R.string._lib_weatherdata_weatherunit_speed_kt
                : TextUtils.equals(unit, "BFT")
                ? R.string._lib_weatherdata_weatherunit_speed_bft
                : RES_NONE;
    }

    public static String getSpeedUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getSpeedUnit();
    }

    /**
     * Accepts either a degree string in the exact form used below ("22.5", not "22.50" or "22") or
     * a 16-point compass abbreviation, and returns the matching localized name. Any other input,
     * null included, is returned unchanged.
     */
    public static String getDirectionVal(Context context, String direction) {
        if (TextUtils.equals(direction, "0") || TextUtils.equals(direction, "N")) {
            direction = context.getString(R.string.wind_direction_n);

        } else if (TextUtils.equals(direction, "22.5") || TextUtils.equals(direction, "NNE")) {
            direction = context.getString(R.string.wind_direction_nne);

        } else if (TextUtils.equals(direction, "45") || TextUtils.equals(direction, "NE")) {
            direction = context.getString(R.string.wind_direction_ne);

        } else if (TextUtils.equals(direction, "67.5") || TextUtils.equals(direction, "ENE")) {
            direction = context.getString(R.string.wind_direction_ene);

        } else if (TextUtils.equals(direction, "90") || TextUtils.equals(direction, "E")) {
            direction = context.getString(R.string.wind_direction_e);

        } else if (TextUtils.equals(direction, "112.5") || TextUtils.equals(direction, "ESE")) {
            direction = context.getString(R.string.wind_direction_ese);

        } else if (TextUtils.equals(direction, "135") || TextUtils.equals(direction, "SE")) {
            direction = context.getString(R.string.wind_direction_se);

        } else if (TextUtils.equals(direction, "157.5") || TextUtils.equals(direction, "SSE")) {
            direction = context.getString(R.string.wind_direction_sse);

        } else if (TextUtils.equals(direction, "180") || TextUtils.equals(direction, "S")) {
            direction = context.getString(R.string.wind_direction_s);

        } else if (TextUtils.equals(direction, "202.5") || TextUtils.equals(direction, "SSW")) {
            direction = context.getString(R.string.wind_direction_ssw);

        } else if (TextUtils.equals(direction, "225") || TextUtils.equals(direction, "SW")) {
            direction = context.getString(R.string.wind_direction_sw);

        } else if (TextUtils.equals(direction, "247.5") || TextUtils.equals(direction, "WSW")) {
            direction = context.getString(R.string.wind_direction_wsw);

        } else if (TextUtils.equals(direction, "270") || TextUtils.equals(direction, "W")) {
            direction = context.getString(R.string.wind_direction_w);

        } else if (TextUtils.equals(direction, "292.5") || TextUtils.equals(direction, "WNW")) {
            direction = context.getString(R.string.wind_direction_wnw);

        } else if (TextUtils.equals(direction, "315") || TextUtils.equals(direction, "NW")) {
            direction = context.getString(R.string.wind_direction_nw);

        } else if (TextUtils.equals(direction, "337.5") || TextUtils.equals(direction, "NNW")) {
            direction = context.getString(R.string.wind_direction_nnw);

        }
        return direction;
    }

    /**
     * Reverses getDirectionVal by comparing against the localized names, so it only works on text
     * from the same locale's resources. An unmatched or null direction returns 0, which cannot be
     * told apart from north. Each branch loads its resource string again.
     */
    public static double getDegreeFromDirection(Context context, String direction) {
        double degree = 0;
        if (TextUtils.equals(direction, context.getString(R.string.wind_direction_n))) {
            degree = 0;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nne))) {
            degree = 22.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ne))) {
            degree = 45;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ene))) {
            degree = 67.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_e))) {
            degree = 90;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ese))) {
            degree = 112.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_se))) {
            degree = 135;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sse))) {
            degree = 157.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_s))) {
            degree = 180;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ssw))) {
            degree = 202.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sw))) {
            degree = 225;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wsw))) {
            degree = 247.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_w))) {
            degree = 270;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wnw))) {
            degree = 292.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nw))) {
            degree = 315;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nnw))) {
            degree = 337.5;
        }
        return degree;
    }

    public static double getDistanceVal(Context context, int distance) {
        return getDistanceVal(context, distance, getDistanceUnit(context));
    }

    /**
     * The input is taken as kilometres. For "m" the int product distance * 1000 is computed before
     * it is widened to double, and any other code returns the input unchanged.
     */
    public static double getDistanceVal(Context context, int distance, @NonNull String unit) {
        double result = distance;
        if (TextUtils.equals(unit, "Km")) {
            result = distance;
        } else if (TextUtils.equals(unit, "m")) {
            result = distance * 1000;
        }
        return result;
    }

    public static int getDistanceRes(Context context) {
        return getDistanceRes(context, getDistanceUnit(context));
    }

    /**
     * The distance code "Km" has a capital K, unlike the precipitation and pressure codes, so
     * callers must pass it exactly.
     */
    public static int getDistanceRes(Context context, @NonNull String unit) {
        return TextUtils.equals(unit, "Km")
                ? R.string._lib_weatherdata_weatherunit_distance_km
                : TextUtils.equals(unit, "m")
                ? R.string._lib_weatherdata_weatherunit_distance_m
                : RES_NONE;
    }

    public static String getDistanceUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getDistanceUnit();
    }

    public static float getPresVal(Context context, float pres) {
        return getPresVal(context, pres, getPresUnit(context));
    }

    /**
     * The input is in kilopascals, since "kPa" is the identity case. Every other unit is a
     * multiplication, or a division for mmHg and mmH2o, and an unknown code leaves the value
     * unchanged. Example: 101.325 kPa gives 1013.25 for "hPa" and 101325 / 133.322 ≈ 760.0 for
     * "mmHg".
     */
    public static float getPresVal(Context context, float pres, @NonNull String unit) {
        float result = pres;
        if (TextUtils.equals(unit, "kPa")) {
            result = pres;
        } else if (TextUtils.equals(unit, "hPa")) {
            result = pres * 10f;
        } else if (TextUtils.equals(unit, "bar")) {
            result = pres * 0.01f;
        } else if (TextUtils.equals(unit, "atm")) {
            result = pres * 0.0098f;
        } else if (TextUtils.equals(unit, "mmHg")) {
            result = pres * 1000f / 133.322f;
        } else if (TextUtils.equals(unit, "Torr")) {
            result = pres * 7.5006f;
        } else if (TextUtils.equals(unit, "mmH2o")) {
            result = pres * 1000f / 9.80665f;
        } else if (TextUtils.equals(unit, "IN")) {
            result = pres * 0.2953f;
        } else if (TextUtils.equals(unit, "Pa")) {
            result = pres * 1000f;
        }
        // Rounds to three decimal places in float arithmetic, so small binary errors can still
        // show in the last digit.
        return Math.round(result * 1000) / 1000f;
    }

    public static int getPresRes(Context context) {
        return getPresRes(context, getPresUnit(context));
    }

    /**
     * "IN" (pressure, inches of mercury) and "in" (precipitation) are different codes. Each lookup
     * matches only its own spelling.
     */
    public static int getPresRes(Context context, @NonNull String unit) {
        return TextUtils.equals(unit, "kPa")
                ? R.string._lib_weatherdata_weatherunit_pres_kpa
                : TextUtils.equals(unit, "hPa")
                ? R.string._lib_weatherdata_weatherunit_pres_hpa
                : TextUtils.equals(unit, "bar")
                ? R.string._lib_weatherdata_weatherunit_pres_bar
                : TextUtils.equals(unit, "atm")
                ? R.string._lib_weatherdata_weatherunit_pres_atm
                : TextUtils.equals(unit, "mmHg")
                ? R.string._lib_weatherdata_weatherunit_pres_mmhg
                : TextUtils.equals(unit, "Torr")
                ? R.string._lib_weatherdata_weatherunit_pres_torr
                : TextUtils.equals(unit, "mmH2o")
                ? R.string._lib_weatherdata_weatherunit_pres_mmh2o
                : TextUtils.equals(unit, "IN")
                ? R.string._lib_weatherdata_weatherunit_pres_in
                : TextUtils.equals(unit, "Pa")
                ? R.string._lib_weatherdata_weatherunit_pres_pa
                : RES_NONE;
    }

    public static String getPresUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPresUnit();
    }

    public static double getPrecVal(Context context, int prec) {
        return getPrecVal(context, prec, getPrecUnit(context));
    }

    /**
     * The input is in millimetres, and "in" scales it by 0.0393701. The result is rounded to two
     * decimals, so 10 mm gives 0.393701, returned as 0.39.
     */
    public static double getPrecVal(Context context, int prec, @NonNull String unit) {
        double result = prec;
        if (TextUtils.equals(unit, "mm")) {
            result = prec;
        } else if (TextUtils.equals(unit, "in")) {
            result = prec * 0.0393701;
        }
        return Math.round(result * 100) / 100.0;
    }

    public static int getPrecRes(Context context) {
        return getPrecRes(context, getPrecUnit(context));
    }

    public static int getPrecRes(Context context, @NonNull String unit) {
        return TextUtils.equals(unit, "mm")
                ? R.string._lib_weatherdata_weatherunit_prec_mm
                : TextUtils.equals(unit, "in")
                ? R.string._lib_weatherdata_weatherunit_prec_in
                : RES_NONE;
    }

    public static String getPrecUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPrecUnit();
    }

    public static int getTempVal(Context context, int temp) {
        return getTempVal(context, temp, getTempUnit(context));
    }

    /**
     * Celsius input is converted only for the "℉" code. The double result is cast to int, which
     * drops the fraction toward zero rather than rounding. Example: 21 gives 32 + 37.8 = 69.8,
     * returned as 69, and -18 gives -0.4, returned as 0.
     */
    public static int getTempVal(Context context, int temp, @NonNull String unit) {
        double result = temp;
        if (TextUtils.equals(unit, "℉")) {
            result = 32 + 1.8 * temp;
        } else if (TextUtils.equals(unit, "℃")) {
            result = temp;
        }
        return (int) result;
    }

    public static int getTempRes(Context context) {
        return getTempRes(context, getTempUnit(context));
    }

    /**
     * The codes are the single degree-sign characters U+2109 and U+2103, not a degree symbol
     * followed by a letter. A string with a separate "°" sign will not match.
     */
    public static int getTempRes(Context context, @NonNull String unit) {
        return TextUtils.equals(unit, "℉")
                ? R.string._lib_weatherdata_weatherunit_temp_f
                : TextUtils.equals(unit, "℃")
                ? R.string._lib_weatherdata_weatherunit_temp_c
                : RES_NONE;
    }

    public static String getTempUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getTempUnit();
    }

    /**
     * Unlike the other unit groups, the clock setting has no value conversion and only maps to a
     * label resource.
     */
    public static int getClockRes(Context context) {
        return getClockRes(context, getClock(context));
    }

    /**
     * Compares the clock setting against three fixed non-ASCII literals. Any other value,
     * including a localized or translated form of the same setting, gives RES_NONE.
     */
    public static int getClockRes(Context context, String clock) {
        return TextUtils.equals(clock, "24小时制")
                ? R.string._lib_weatherdata_weatherunit_clock_24
                : TextUtils.equals(clock, "12小时制")
                ? R.string._lib_weatherdata_weatherunit_clock_12
                : TextUtils.equals(clock, "跟随系统")
                ? R.string._lib_weatherdata_weatherunit_clock_auto
                : RES_NONE;
    }

    /**
     * Takes the clock value from the unit manager's getClockUnit. getClockRes depends on that
     * value keeping the exact literal form listed above.
     */
    public static String getClock(Context context) {
        return WeatherDataUnitManager.getInstance().getClockUnit();
    }
}
