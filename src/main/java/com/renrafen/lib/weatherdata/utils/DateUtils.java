/*
 * Time helpers for the weather UI: local midnight, a relative last-updated label, a clamped hour
 * offset since the last update, day-or-night checks against the first day's sunrise and sunset,
 * and clock and date strings. The day-or-night overloads that take no WeatherData look up the
 * current city through SDKContext and treat a missing city as daytime.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Takes the current instant and zeroes its time fields, which gives the start of today in the
     * default time zone.
     */
    public static long getTodayMills() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    public static String getLastUpdateTime(Context context, WeatherData today) {

        // If updateTime is in the future, delta is negative, lands in the first branch and reads
        // as within one minute.
        long delta = System.currentTimeMillis() - today.updateTime;
        String lastUpdate = " ";
        // Each branch divides by its unit and truncates: 90 minutes is 5,400,000 ms, which falls
        // in the hour range and gives a count of 1. A month counts as 30 days, and a delta of 360
        // days or more matches no branch and returns the single space set above.
        if (delta < TimeUnit.MINUTES.toMillis(1)) {
            lastUpdate = context.getString(R.string.update_within_one_minute);
        } else if (delta >= TimeUnit.MINUTES.toMillis(1) && delta < TimeUnit.HOURS.toMillis(1)) {
            lastUpdate = getLastUpdateTimeStr(context, delta,
                    R.string.minutes, TimeUnit.MINUTES.toMillis(1));
        } else if (delta >= TimeUnit.HOURS.toMillis(1) && delta < TimeUnit.DAYS.toMillis(1)) {
            lastUpdate = getLastUpdateTimeStr(context, delta,
                    R.string.hours, TimeUnit.HOURS.toMillis(1));
        } else if (delta >= TimeUnit.DAYS.toMillis(1) && delta < TimeUnit.DAYS.toMillis(30)) {
            lastUpdate = getLastUpdateTimeStr(context, delta,
                    R.string.days, TimeUnit.DAYS.toMillis(1));
        } else if (delta >= TimeUnit.DAYS.toMillis(30) && delta < TimeUnit.DAYS.toMillis(360)) {
            lastUpdate = getLastUpdateTimeStr(context, delta,
                    R.string.months, TimeUnit.DAYS.toMillis(30));
        }

        return lastUpdate;
    }

    @NonNull
    private static String getLastUpdateTimeStr(Context context, long delta, int unitResId, long baseTime) {
        String unitName = context.getString(unitResId);
        // matches must cover the whole name, so only a letters-only unit name loses its last
        // character, and only when the count is above 1.
        if (delta / baseTime > 1 && unitName.matches("^[a-zA-Z]*")){
            unitName = unitName.substring(0,unitName.length()-1);
        }
        long count = delta / baseTime;
        String lastUpdate = context.getString(R.string.last_updated)
                + (delta / baseTime) + " " + unitName;
        // Parenthesised plural markers are resolved here. With a unit text such as hour(s), a
        // count of 1 drops the (s), and a count of 3 removes only the brackets, giving hours. Both
        // replacements apply to the whole label, including the prefix.
        if (count<2){
            lastUpdate = lastUpdate.replace("(s)","");
        }else {
            lastUpdate = lastUpdate.replace("(","").replace(")","");
        }
        return lastUpdate;
    }


    public static int getHourOffset(WeatherData weatherData) {

        long updateTime = weatherData.updateTime;
        // Whole hours since the update, truncated, then clamped to 0..23: 30 hours gives 23, and
        // an update time in the future gives 0.
        int hourOffset = (int)((System.currentTimeMillis() - updateTime) / (1000 * 3600));

        if (hourOffset > 23) {
            hourOffset = 23;
        } else if (hourOffset <= 0) {
            hourOffset = 0;
        }

        return hourOffset;
    }

	public static boolean isLight(Context context, long time) {
        CityWeatherManager cityWeatherManager = SDKContext.getInstance().getCityWeatherManager();

        CityWeather currentCityWeather = cityWeatherManager.getCurrentCityWeatherSync();
        if (currentCityWeather != null) {
            return isLight(context, currentCityWeather.weatherData, time);
        }
        return true;
	}

	public static boolean isLight(Context context, WeatherData weatherData) {
        if (weatherData != null) {
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Parsing HH:mm alone gives that clock time on the epoch day. This is enough because
            // only the hour of day is compared afterwards.
            return isLight(context, weatherData, stf.parse(weatherData.currentConditions.observationTime, new ParsePosition(0)).getTime());

        }else{
            return true;
        }
	}

    public static boolean isLight(Context context) {
        CityWeatherManager cityWeatherManager = SDKContext.getInstance().getCityWeatherManager();
        CityWeather currentCityWeather = cityWeatherManager.getCurrentCityWeatherSync();
        if (currentCityWeather != null) {
            return isLight(context, currentCityWeather.weatherData);
        }
        return true;
    }

    public static boolean isLight(Context context, WeatherData weatherData, String obTime) {

        if (weatherData != null) {
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            try {
                // An unparseable obTime makes parse return null. The resulting exception is caught
                // below, as is an empty dayForecast list, and both report night (false).
                long curTime = stf.parse(obTime, new ParsePosition(0)).getTime();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(curTime);
                Calendar mSunRise = Calendar.getInstance();
                Calendar mSunSet = Calendar.getInstance();
                mSunRise.setTime(new Date(weatherData.dayForecast.get(0).sunriseMills));
                mSunSet.setTime(new Date(weatherData.dayForecast.get(0).sunsetMills));
                //判断当前时间是不是白天
                if (c.get(Calendar.HOUR_OF_DAY) < mSunRise.get(Calendar.HOUR_OF_DAY) || c.get(Calendar.HOUR_OF_DAY) > mSunSet.get(Calendar.HOUR_OF_DAY)) {
                    // night
                    return false;
                } else {
                    // day
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }else{
            return true;
        }
    }

	public static boolean isLight(Context context, WeatherData weatherData, long time) {

		if (weatherData != null) {
			try {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				Calendar mSunRise = Calendar.getInstance();
				Calendar mSunSet = Calendar.getInstance();
				// Only hours are compared, and both ends count as day: with sunrise 06:45 and
				// sunset 18:10, 06:05 and 18:59 are day, while 19:00 is night. The first
				// dayForecast entry supplies both times.
				mSunRise.setTime(new Date(weatherData.dayForecast.get(0).sunriseMills));
				mSunSet.setTime(new Date(weatherData.dayForecast.get(0).sunsetMills));
				//判断当前时间是不是白天
				if (c.get(Calendar.HOUR_OF_DAY) < mSunRise.get(Calendar.HOUR_OF_DAY) || c.get(Calendar.HOUR_OF_DAY) > mSunSet.get(Calendar.HOUR_OF_DAY)) {
					// night
					return false;
				} else {
					// day
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}else{
			return true;
		}
	}


    public static String getCurrentClockOnFormatString(Context context, boolean amPm) {
        String format;
        // The 24-hour setting from the shared weather config takes precedence over amPm. The am/pm
        // marker is added only in 12-hour mode when amPm is true.
        if (SDKContext.getInstance().getWeatherConfig().isClock24Unit()) {
            format = "HH:mm";
        } else {
            if (amPm) {
                format = "hh:mm a";
            } else {
                format = "hh:mm";
            }
        }
        SimpleDateFormat stf = new SimpleDateFormat(format, Locale.getDefault());
        return stf.format(new Date());
    }

    public static String getCurrentDate(){
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence the +1. Locale.US keeps ASCII digits and %02d pads
        // to two digits, so month index 2 and day 9 end the string in 0309.
        return String.format(Locale.US, "%d%02d%02d", year, month + 1, day);
    }

    public static String getCurrentClockAmOrPm(Context context) {
        // return am pm
        return new SimpleDateFormat("a", Locale.getDefault()).format(new Date());
    }


    /**
     * The private converters chain plain divisions, each one truncating; toMonths treats a month
     * as 30 days.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }
}
