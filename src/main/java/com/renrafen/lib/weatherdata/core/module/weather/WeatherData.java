/*
 * A plain holder with public, mutable fields. The field initialisers and the constructor create
 * the current conditions, the AQI with both pollutant sets, the location object and the warning,
 * and start both forecast lists empty. A fresh object therefore has no null sub-objects, only null
 * strings. Parsers write into these objects and append Day and Hour entries, and readers can walk
 * the structure without null checks. The constructors that take a Context read nothing from it.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.core.module.city.CityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one city as the sources give it: current conditions with the AQI, daily and hourly
 * forecasts and any warning. Every part is created here, so the parsers only fill fields.
 */
public class WeatherData {

    public long updateTime;
    public boolean canUse;
    public CityData.AddressLId lId = new CityData.AddressLId();
    /**
     * Assigned in the constructor because CurrentConditions takes the context.
     */
    public CurrentConditions currentConditions;
    /**
     * Empty rather than null on a fresh object, so readers can iterate it before any forecast has
     * been added.
     */
    public List<Day> dayForecast = new ArrayList<>();
    public List<Hour> hourForecast = new ArrayList<>();
    /**
     * Every field starts null, so isExit stays false until a source sets type.
     */
    public WeatherWarning weatherWarning = new WeatherWarning();

    public WeatherData(Context context) {
        currentConditions = new CurrentConditions(context);
    }

    public static class CurrentConditions {
        /**
         * Created with each CurrentConditions; its numbers all start at 0.
         */
        public Aqi aqi = new Aqi();
        public String observationTime;
        public String station;
        public int stationDist;
        public int temperature;
        public String forecaCode;
        public String weatherText;
        public int weatherIcon;
        public String uvIndex;
        public int realFeel;
        public float windSpeed;
        public String windDirection;
        public int windGusts;
        public String humidity;
        public float pressure;
        public String visibility;
        public float precipitationOverSix;
        public int dewPoint;
        public int prestend;
        /** Cloud cover in percent. */
        public int c;

        public CurrentConditions(Context context) {
        }
    }

    /**
     * The air quality index with its pollutants: normal holds each pollutant's index, density its
     * concentration.
     */
    public static class Aqi {
        public String name;
        public float aqi;
        /**
         * Created here, like normal, so a parser can write either set's fields directly.
         */
        public AqiData normal = new AqiData();
        public AqiData density = new AqiData();
        public String updateTime;
    }

    public static class AqiData {
        public float pm10;
        public float pm25;
        public float co;
        public float so2;
        public float o3;
        public float no2;
    }

    public static class Day {
        public String dayCode;
        public String sunRise;
        public String sunSet;
        public long mills;
        public long sunriseMills;
        public long sunsetMills;
        public DayOrNightTime dayTime;
        public DayOrNightTime nightTime;
        public String observationTime;
        public float precipitation;
        public int probabilityOfPrecipitation;
        public int probabilityOfThunder;
        /** Minutes from sunrise to sunset. */
        public int dayLength;
        public String monRise;
        public String monSet;
        public int moonPhase;
        public int uvIndex;
        public int cloudAvg;
        public float pressure;
        public int humidityAvg;
        public String upt;

        /**
         * Both halves are built here, so a parser can set dayTime.highTemperature or
         * nightTime.lowTemperature straight away.
         */
        public Day(Context context) {
            dayTime = new DayOrNightTime(context);
            nightTime = new DayOrNightTime(context);
        }
    }

    public static class DayOrNightTime {
        public String forecaCode;
        public String txtShort;
        public int weatherIcon;
        public int highTemperature;
        public int lowTemperature;
        public float windSpeed;
        public String windDirection;

        public DayOrNightTime(Context context) {
        }
    }

    public static class Hour {
        public String observationTime;
        /** "HH:mm" */
        public String time;
        public long mills;
        public int temperature;
        public String txtShort;
        public String forecaCode;
        public int weatherIcon;
        public int realFeel;
        public float precipitation;
        public float windSpeed;
        public String windDirection;
        public int humidity;
        public float pressure;
        public int probabilityOfPrecipitation;
        public int probabilityOfThunder;
        public int dewPoint;
        public String uvIndex;
        public String visibility;
        public int c;
        public String upt;

        public Hour(Context context) {
        }
    }

    public static class WeatherWarning {
        public String type;
        public String grade;
        public String number;
        public String startTime;
        public String endTime;
        public String startTimeUTC;
        public String endTimeUTC;
        public String attr;
        public String numberNWS;
        public String content;
        /** A colour resource id, see WarningUtil.getBackgroundColor. */
        public int mBackgroundColor;
        /**
         * Neither this flag nor isExit is derived from the other here, so a warning can be present
         * while this stays false.
         */
        public boolean isShowWarning;
        public String releaseText;
        public String releaseTime;
        public String displayTime;

        /**
         * Whether a warning is present: the source named its type.
         */
        public boolean isExit() {
            // TextUtils.isEmpty is true for both null and "", so either means no warning, while a
            // type of " " counts as one.
            return !TextUtils.isEmpty(type);
        }
    }
}
