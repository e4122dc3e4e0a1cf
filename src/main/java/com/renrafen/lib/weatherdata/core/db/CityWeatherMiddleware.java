/*
 * Stores a CityWeather as one database row by turning its nested city and weather objects into two
 * JSON text columns, and rebuilds a CityWeather from such a row. Data goes in through the
 * constructors, which call recoveryCityWeather; it copies the plain fields and then serialises the
 * city before the weather, because weather is only written once cityData is non-null.
 * createCityWeather goes the other way, parsing both strings through createCity and createWeather.
 * A value survives the round trip only if the key the recovery methods write matches the key the
 * create methods read; missing keys come back as org.json defaults.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;

/**
 * The public fields are the persisted state: cityData and weatherData hold JSON text, while
 * cityId, needWeather and isCurrent are kept as plain values.
 */
public class CityWeatherMiddleware extends DataSupportPatch {
    /**
     * These strings match the lower-cased names of the persisted fields; for example, cityId gives
     * cityid and isCurrent gives iscurrent.
     */
    public static final String DB_COLUMN_NAME_CITYID = "cityid";
    public static final String DB_COLUMN_NAME_CITYDATA = "citydata";
    public static final String DB_COLUMN_NAME_IS_CURRENT = "iscurrent";
    public static final String DB_COLUMN_NAME_WEATHERDATA = "weatherdata";

    /**
     * isCurrent is stored as an int rather than a boolean, using these two values.
     */
    public static final int DB_VALUE_IS_CURRENT = 1;
    public static final int DB_VALUE_NOT_CURRENT = 0;

    public static final String DB_COLUMN_UPDATA_CITY = "updatecity";
    public static final String DB_COLUMN_UPDATA_WEATHER = "updateweather";
    public static final String DB_COLUMN_UPDATA_CURRENT = "updatecurrent";

    //func param
    public static final String DB_CLEAR_AUTO_ADD = "-4";
    public static final String DB_CLEAR_DATA = "-5";

    /**
     * Because of the unique constraint, saving a second row with a cityId already present
     * conflicts. The column default is 0.
     */
    @Column(unique = true, defaultValue = "0")
    public int cityId;

    /**
     * JSON text written by recoveryCity and read by createCity; when it is null or empty,
     * createCity leaves the CityData untouched.
     */
    public String cityData;
    /**
     * JSON text written by recoveryWeather and read by createWeather; it stays null unless
     * cityData was already set when recoveryWeather ran.
     */
    public String weatherData;
    public boolean needWeather;
    public int isCurrent;


    /**
     * Builds a row from a blank CityWeather using the SDK-wide context, so every field holds
     * whatever an unfilled CityWeather serialises to.
     */
    public CityWeatherMiddleware() {
        Context context = SDKContext.getContext();
        CityWeather cityWeather = new CityWeather();
        recoveryCityWeather(context, cityWeather);
    }

    /**
     * Takes a snapshot of cityWeather as JSON text; later changes to that object show up here only
     * if recoveryCityWeather is called again.
     */
    public CityWeatherMiddleware(Context context, CityWeather cityWeather) {
        recoveryCityWeather(context, cityWeather);
    }

    /**
     * Uses the row id assigned by the database as the city id.
     */
    public void resetId() {
        // The long row id is narrowed to int, so an id above Integer.MAX_VALUE would wrap to a
        // negative or smaller value.
        cityId = (int) super.getBaseObjId();
    }

    /**
     * Builds a new CityWeather from this row. It copies cityId and needWeather, turns isCurrent
     * back into a boolean, then fills city and weather by parsing the two JSON columns. The
     * boolean results of createCity and createWeather are ignored. Empty or unparsable JSON
     * therefore still returns a CityWeather, but its nested objects keep their constructed
     * defaults.
     */
    public CityWeather createCityWeather(Context context) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = this.cityId;

        cityWeather.needWeather = this.needWeather;

        // Only the stored value 1 gives true; for example, a stored 0 or 2 both give false.
        cityWeather.isCurrent = (this.isCurrent == DB_VALUE_IS_CURRENT);

        // A CityData is created only when the new CityWeather lacks one, so createCity always gets
        // a non-null target here.
        if (cityWeather.cityData == null) {
            cityWeather.cityData = new CityData(context);
        }
        createCity(context, cityWeather.cityData);
        // The weather block gets the same treatment, so createWeather always has a WeatherData to
        // write into.
        if (cityWeather.weatherData == null) {
            cityWeather.weatherData = new WeatherData(context);
        }
        createWeather(context, cityWeather.weatherData);

        return cityWeather;
    }

    /**
     * Parses cityData into cd and returns true only when the text was non-empty and valid JSON.
     * Missing keys fall back to org.json defaults: NaN for lat and lng, an empty string for the
     * names and 0 for lastUpdateTimeMills. The nested lId values are applied only when that block
     * is present; otherwise cd.lId keeps what it had.
     */
    private boolean createCity(Context context, CityData cd) {
        boolean result = false;
        if (!TextUtils.isEmpty(cityData) && cd != null) {
            try {
                JSONObject obj = new JSONObject(cityData);
                if (cd != null) {
                    cd.lat = obj.optDouble("lat");
                    cd.lng = obj.optDouble("lng");
                    cd.cityName = obj.optString("cityName");
                    // The key is shownAddressName, the spelling recoveryCity writes, even though
                    // the field is showAddressName; both sides must change together.
                    cd.showAddressName = obj.optString("shownAddressName");
                    cd.longName = obj.optString("longName");
                    cd.lastUpdateTimeMills = obj.optLong("lastUpdateTimeMills");

                    // This writes into the existing cd.lId object rather than creating a new one,
                    // so cd.lId must already be non-null.
                    JSONObject lidObj = obj.optJSONObject("lId");
                    if (lidObj != null) {
                        cd.lId.l_id = lidObj.optLong("l_id");
                        cd.lId.lat = lidObj.optDouble("lat");
                        cd.lId.lng = lidObj.optDouble("lng");
                    }

                    result = true;
                }
            } catch (JSONException e) {

            }
        }
        return result;
    }

    /**
     * Parses weatherData into wd in four blocks: current conditions with the nested aqi data, the
     * day forecast array, the hour forecast array and the weather warning. Each block is read only
     * when its key holds an object or an array, so a missing block leaves that part of wd as it
     * was constructed. Forecast entries are appended to the existing lists without clearing them
     * first; parsing twice into one WeatherData doubles the entries.
     */
    private boolean createWeather(Context context, WeatherData wd) {
        boolean result = false;
        if (!TextUtils.isEmpty(weatherData) && wd != null) {
            try {
                JSONObject obj = new JSONObject(weatherData);
                wd.updateTime = obj.optLong("updateTime");
                wd.canUse = obj.optBoolean("canUse");

                JSONObject currentConditionsObj = obj.optJSONObject("currentConditions");

                if (currentConditionsObj != null) {
                    JSONObject fixObj = currentConditionsObj.optJSONObject("aqi");
                    if (fixObj != null) {
                        wd.currentConditions.aqi.name = fixObj.optString("name");
                        // optDouble returns NaN when the key is missing or not numeric, and new
                        // Float keeps that as a Float NaN; the same applies to each pollutant
                        // value below.
                        wd.currentConditions.aqi.aqi = new Float(fixObj.optDouble("aqi"));

                        // The normal and density blocks have the same shape and share one local
                        // variable; each is applied only when its object is present.
                        JSONObject aqiObj = fixObj.optJSONObject("normal");
                        if (aqiObj != null) {
                            wd.currentConditions.aqi.normal.pm10 = new Float(aqiObj.optDouble("pm10"));
                            wd.currentConditions.aqi.normal.pm25 = new Float(aqiObj.optDouble("pm25"));
                            wd.currentConditions.aqi.normal.co = new Float(aqiObj.optDouble("co"));
                            wd.currentConditions.aqi.normal.so2 = new Float(aqiObj.optDouble("so2"));
                            wd.currentConditions.aqi.normal.o3 = new Float(aqiObj.optDouble("o3"));
                            wd.currentConditions.aqi.normal.no2 = new Float(aqiObj.optDouble("no2"));
                        }

                        aqiObj = fixObj.optJSONObject("density");
                        if (aqiObj != null) {
                            wd.currentConditions.aqi.density.pm10 = new Float(aqiObj.optDouble("pm10"));
                            wd.currentConditions.aqi.density.pm25 = new Float(aqiObj.optDouble("pm25"));
                            wd.currentConditions.aqi.density.co = new Float(aqiObj.optDouble("co"));
                            wd.currentConditions.aqi.density.so2 = new Float(aqiObj.optDouble("so2"));
                            wd.currentConditions.aqi.density.o3 = new Float(aqiObj.optDouble("o3"));
                            wd.currentConditions.aqi.density.no2 = new Float(aqiObj.optDouble("no2"));
                        }

                        wd.currentConditions.aqi.updateTime = fixObj.optString("updateTime");
                    }

                    wd.currentConditions.observationTime = currentConditionsObj.optString("observationTime");
                    wd.currentConditions.station = currentConditionsObj.optString("station");
                    wd.currentConditions.stationDist = currentConditionsObj.optInt("stationDist");
                    wd.currentConditions.temperature = currentConditionsObj.optInt("temperature");
                    wd.currentConditions.forecaCode = currentConditionsObj.optString("forecaCode");
                    wd.currentConditions.weatherText = currentConditionsObj.optString("weatherText");
                    wd.currentConditions.weatherIcon = currentConditionsObj.optInt("weatherIcon");
                    wd.currentConditions.uvIndex = currentConditionsObj.optString("uvIndex");
                    wd.currentConditions.realFeel = currentConditionsObj.optInt("realFeel");
                    wd.currentConditions.windSpeed = currentConditionsObj.optInt("windSpeed");
                    wd.currentConditions.windDirection = currentConditionsObj.optString("windDirection");
                    wd.currentConditions.windGusts = currentConditionsObj.optInt("windGusts");
                    wd.currentConditions.humidity = currentConditionsObj.optString("humidity");
                    // pressure is read as a double and narrowed to float; a missing key gives NaN.
                    wd.currentConditions.pressure = (float) currentConditionsObj.optDouble("pressure");
                    wd.currentConditions.visibility = currentConditionsObj.optString("visibility");
                    wd.currentConditions.precipitationOverSix = (float) currentConditionsObj.optDouble("precipitationOverSix");
                    wd.currentConditions.dewPoint = currentConditionsObj.optInt("dewPoint");
                    wd.currentConditions.dewPoint = currentConditionsObj.optInt("dewPoint");
                    wd.currentConditions.prestend = currentConditionsObj.optInt("prestend");
                    wd.currentConditions.c = currentConditionsObj.optInt("c");
                }

                JSONArray dayforecasts = obj.optJSONArray("dayForecast");
                // Because the null check sits in the loop condition, a missing dayForecast array
                // simply skips the loop.
                for (int i = 0; dayforecasts != null && i < dayforecasts.length(); i++) {
                    JSONObject dayForecasObj = dayforecasts.optJSONObject(i);

                    // Each Day starts from its constructor's defaults; dayTime and nightTime are
                    // replaced with new objects only when their JSON blocks exist.
                    WeatherData.Day dayF = new WeatherData.Day(context);

                    dayF.dayCode = dayForecasObj.optString("dayCode");
                    dayF.sunRise = dayForecasObj.optString("sunRise");
                    dayF.sunSet = dayForecasObj.optString("sunSet");
                    dayF.mills = dayForecasObj.optLong("mills");
                    dayF.sunriseMills = dayForecasObj.optLong("sunriseMills");
                    dayF.sunsetMills = dayForecasObj.optLong("sunsetMills");


                    JSONObject dayTimeObj = dayForecasObj.optJSONObject("dayTime");
                    if (dayTimeObj != null) {
                        dayF.dayTime = new WeatherData.DayOrNightTime(context);
                        dayF.dayTime.forecaCode = dayTimeObj.optString("forecaCode");
                        dayF.dayTime.txtShort = dayTimeObj.optString("txtShort");
                        dayF.dayTime.weatherIcon = dayTimeObj.optInt("weatherIcon");

                        dayF.dayTime.highTemperature = dayTimeObj.optInt("highTemperature");
                        dayF.dayTime.lowTemperature = dayTimeObj.optInt("lowTemperature");
                        dayF.dayTime.windSpeed = (float) dayTimeObj.optDouble("windSpeed");
                        dayF.dayTime.windDirection = dayTimeObj.optString("windDirection");
                    }

                    JSONObject nightTimeObj = dayForecasObj.optJSONObject("nightTime");
                    if (nightTimeObj != null) {
                        dayF.nightTime = new WeatherData.DayOrNightTime(context);
                        dayF.nightTime.forecaCode = nightTimeObj.optString("forecaCode");
                        dayF.nightTime.txtShort = nightTimeObj.optString("txtShort");
                        dayF.nightTime.weatherIcon = nightTimeObj.optInt("weatherIcon");

                        dayF.nightTime.highTemperature = nightTimeObj.optInt("highTemperature");
                        dayF.nightTime.lowTemperature = nightTimeObj.optInt("lowTemperature");
                        dayF.nightTime.windSpeed = (float) nightTimeObj.optDouble("windSpeed");
                        dayF.nightTime.windDirection = nightTimeObj.optString("windDirection");
                    }

                    dayF.observationTime = dayForecasObj.optString("observationTime");
                    dayF.precipitation = dayForecasObj.optInt("precipitation");
                    dayF.probabilityOfPrecipitation = dayForecasObj.optInt("probabilityOfPrecipitation");
                    dayF.probabilityOfThunder = dayForecasObj.optInt("probabilityOfThunder");
                    dayF.dayLength = dayForecasObj.optInt("dayLength");
                    dayF.monRise = dayForecasObj.optString("monRise");
                    dayF.monSet = dayForecasObj.optString("monSet");
                    dayF.moonPhase = dayForecasObj.optInt("moonPhase");
                    dayF.uvIndex = dayForecasObj.optInt("uvIndex");
                    dayF.cloudAvg = dayForecasObj.optInt("cloudAvg");
                    dayF.pressure = dayForecasObj.optInt("pressure");
                    dayF.humidityAvg = dayForecasObj.optInt("humidityAvg");
                    dayF.upt = dayForecasObj.optString("upt");
                    // Entries are appended in array order, so JSON index 0 becomes the next
                    // element after whatever the list already held.
                    wd.dayForecast.add(dayF);
                }

                JSONArray hourforecasts = obj.optJSONArray("hourForecast");
                for (int i = 0; hourforecasts != null && i < hourforecasts.length(); i++) {
                    JSONObject hourForecasObj = hourforecasts.optJSONObject(i);
                    // Each array element becomes one new Hour, appended in order and filled using
                    // the same keys recoveryWeather writes for hours.
                    WeatherData.Hour hour = new WeatherData.Hour(context);
                    hour.observationTime = hourForecasObj.optString("observationTime");
                    hour.time = hourForecasObj.optString("time");
                    hour.mills = hourForecasObj.optLong("mills");
                    hour.temperature = hourForecasObj.optInt("temperature");
                    hour.txtShort = hourForecasObj.optString("txtShort");
                    hour.forecaCode = hourForecasObj.optString("forecaCode");
                    hour.weatherIcon = hourForecasObj.optInt("weatherIcon");
                    hour.realFeel = hourForecasObj.optInt("realFeel");
                    hour.precipitation = (float) hourForecasObj.optDouble("precipitation");
                    hour.windSpeed = (float) hourForecasObj.optDouble("windSpeed");
                    hour.windDirection = hourForecasObj.optString("windDirection");
                    hour.humidity = hourForecasObj.optInt("humidity");
                    hour.pressure = hourForecasObj.optInt("pressure");
                    hour.probabilityOfPrecipitation = hourForecasObj.optInt("probabilityOfPrecipitation");
                    hour.probabilityOfThunder = hourForecasObj.optInt("probabilityOfThunder");
                    hour.dewPoint = hourForecasObj.optInt("dewPoint");
                    hour.uvIndex = hourForecasObj.optString("uvIndex");
                    hour.visibility = hourForecasObj.optString("visibility");
                    hour.c = hourForecasObj.optInt("c");
                    hour.upt = hourForecasObj.optString("upt");

                    wd.hourForecast.add(hour);
                }
                // The warning fields are written into the existing wd.weatherWarning, which must
                // therefore be non-null. Absent strings come back empty, mBackgroundColor as 0 and
                // isShowWarning as false.
                JSONObject warnObj = obj.optJSONObject("weatherWarning");
                if (warnObj != null) {
                    wd.weatherWarning.type = warnObj.optString("type");
                    wd.weatherWarning.grade = warnObj.optString("grade");
                    wd.weatherWarning.number = warnObj.optString("number");
                    wd.weatherWarning.startTime = warnObj.optString("startTime");
                    wd.weatherWarning.endTime = warnObj.optString("endTime");
                    wd.weatherWarning.startTimeUTC = warnObj.optString("startTimeUTC");
                    wd.weatherWarning.endTimeUTC = warnObj.optString("endTimeUTC");
                    wd.weatherWarning.attr = warnObj.optString("attr");
                    wd.weatherWarning.numberNWS = warnObj.optString("numberNWS");
                    wd.weatherWarning.mBackgroundColor = warnObj.optInt("mBackgroundColor");
                    wd.weatherWarning.isShowWarning = warnObj.optBoolean("isShowWarning");
                    wd.weatherWarning.releaseText = warnObj.optString("releaseText");
                    wd.weatherWarning.releaseTime = warnObj.optString("releaseTime");
                    wd.weatherWarning.displayTime = warnObj.optString("displayTime");
                }

                // This line is reached whenever the initial parse succeeded, since the opt calls
                // above never throw JSONException.
                result = true;
            } catch (JSONException e) {

            }
        }
        return result;
    }

    /**
     * Copies the plain fields, then serialises the city before the weather. The order matters
     * because recoveryWeather writes nothing while cityData is null. On a new row given a null
     * CityData, both JSON columns therefore stay null. The method returns false only for a null
     * cityWeather; the results of the two serialisers are ignored.
     */
    public boolean recoveryCityWeather(Context context, CityWeather cityWeather) {
        boolean result;
        if (cityWeather == null) {
            result = false;
        } else {
            cityId = cityWeather.cityId;
            needWeather = cityWeather.needWeather;
            // true is stored as 1 and false as 0, the two values createCityWeather tells apart.
            isCurrent = cityWeather.isCurrent ? DB_VALUE_IS_CURRENT : DB_VALUE_NOT_CURRENT;
            recoveryCity(context, cityWeather.cityData);
            recoveryWeather(context, cityWeather.weatherData);
            result = true;
        }

        return result;
    }

    /**
     * Serialises cd into cityData under the keys createCity reads, including a nested lId object;
     * cd.lId must be non-null. Returns false for a null cd or when a put fails.
     */
    public boolean recoveryCity(Context context, CityData cd) {
        boolean result = false;

        if (cd != null) {
            // Android's org.json rejects NaN and infinite numbers in put, so a NaN lat or lng
            // throws JSONException. The catch then returns false and cityData keeps its previous
            // text. A null string makes put drop that key, which createCity then reads back as an
            // empty string.
            try {
                JSONObject obj = new JSONObject();
                obj.put("cityName", cd.cityName);
                obj.put("longName", cd.longName);
                obj.put("shownAddressName", cd.showAddressName);
                obj.put("lat", cd.lat);
                obj.put("lng", cd.lng);
                obj.put("lastUpdateTimeMills", cd.lastUpdateTimeMills);

                JSONObject lidObj = new JSONObject();
                lidObj.put("l_id", cd.lId.l_id);
                lidObj.put("lat", cd.lId.lat);
                lidObj.put("lng", cd.lId.lng);
                obj.put("lId", lidObj);

                // cityData is assigned only after every put has succeeded, so a failure part-way
                // never leaves half-written JSON behind.
                cityData = obj.toString();

                result = true;

            } catch (JSONException e) {

            }
        }

        return result;
    }

    /**
     * Serialises wd into weatherData under the keys createWeather reads. When wd is null or
     * cityData is still null, it writes nothing and returns false, so recoveryCity must have
     * produced text first. Any false return leaves weatherData unchanged.
     */
    public boolean recoveryWeather(Context context, WeatherData wd) {
        boolean result = false;
        if (cityData == null || wd == null) {

        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("updateTime", wd.updateTime);
                obj.put("canUse", wd.canUse);
                // Each nested block is written only when its object is non-null, matching the
                // checks createWeather makes when reading.
                if (wd.currentConditions != null) {
                    JSONObject currentConditionObj = new JSONObject();

                    if (wd.currentConditions.aqi != null) {
                        JSONObject aqiObj = new JSONObject();
                        aqiObj.put("name", wd.currentConditions.aqi.name);
                        // A NaN aqi or pollutant value makes put throw, which aborts the whole
                        // weather serialisation and leaves weatherData as it was.
                        aqiObj.put("aqi", wd.currentConditions.aqi.aqi);

                        if (wd.currentConditions.aqi.normal != null) {
                            JSONObject aqiNormalObj = new JSONObject();
                            aqiNormalObj.put("pm10", wd.currentConditions.aqi.normal.pm10);
                            aqiNormalObj.put("pm25", wd.currentConditions.aqi.normal.pm25);
                            aqiNormalObj.put("co", wd.currentConditions.aqi.normal.co);
                            aqiNormalObj.put("so2", wd.currentConditions.aqi.normal.so2);

                            aqiNormalObj.put("o3", wd.currentConditions.aqi.normal.o3);
                            aqiNormalObj.put("no2", wd.currentConditions.aqi.normal.no2);
                            aqiObj.put("normal", aqiNormalObj);
                        }

                        if (wd.currentConditions.aqi.density != null) {
                            JSONObject aqiDensityObj = new JSONObject();
                            aqiDensityObj.put("pm10", wd.currentConditions.aqi.density.pm10);
                            aqiDensityObj.put("pm25", wd.currentConditions.aqi.density.pm25);
                            aqiDensityObj.put("co", wd.currentConditions.aqi.density.co);
                            aqiDensityObj.put("so2", wd.currentConditions.aqi.density.so2);

                            aqiDensityObj.put("o3", wd.currentConditions.aqi.density.o3);
                            aqiDensityObj.put("no2", wd.currentConditions.aqi.density.no2);
                            aqiObj.put("density", aqiDensityObj);
                        }

                        aqiObj.put("updateTime", wd.currentConditions.aqi.updateTime);

                        currentConditionObj.put("aqi", aqiObj);
                    }

                    currentConditionObj.put("observationTime", wd.currentConditions.observationTime);
                    currentConditionObj.put("station", wd.currentConditions.station);
                    currentConditionObj.put("stationDist", wd.currentConditions.stationDist);
                    currentConditionObj.put("temperature", wd.currentConditions.temperature);
                    currentConditionObj.put("forecaCode", wd.currentConditions.forecaCode);
                    currentConditionObj.put("weatherText", wd.currentConditions.weatherText);
                    currentConditionObj.put("weatherIcon", wd.currentConditions.weatherIcon);
                    currentConditionObj.put("uvIndex", wd.currentConditions.uvIndex);
                    currentConditionObj.put("realFeel", wd.currentConditions.realFeel);
                    currentConditionObj.put("windSpeed", wd.currentConditions.windSpeed);
                    currentConditionObj.put("windDirection", wd.currentConditions.windDirection);
                    currentConditionObj.put("windGusts", wd.currentConditions.windGusts);
                    currentConditionObj.put("humidity", wd.currentConditions.humidity);
                    currentConditionObj.put("pressure", wd.currentConditions.pressure);
                    currentConditionObj.put("visibility", wd.currentConditions.visibility);
                    currentConditionObj.put("precipitationOverSix", wd.currentConditions.precipitationOverSix);
                    currentConditionObj.put("dewPoint", wd.currentConditions.dewPoint);
                    currentConditionObj.put("prestend", wd.currentConditions.prestend);
                    currentConditionObj.put("c", wd.currentConditions.c);
                    obj.put("currentConditions", currentConditionObj);
                }

                // The dayForecast array is always written, even when the list is null or empty, so
                // createWeather then finds an empty array and adds nothing.
                JSONArray dayForecastObj = new JSONArray();
                for (int i = 0; wd.dayForecast != null && i < wd.dayForecast.size(); i++) {
                    JSONObject dayObj = new JSONObject();
                    WeatherData.Day day = wd.dayForecast.get(i);
                    dayObj.put("dayCode", day.dayCode);
                    dayObj.put("sunRise", day.sunRise);
                    dayObj.put("sunSet", day.sunSet);
                    dayObj.put("mills", day.mills);
                    dayObj.put("sunriseMills", day.sunriseMills);
                    dayObj.put("sunsetMills", day.sunsetMills);

                    if (day.dayTime != null) {
                        JSONObject dayTimeObj = new JSONObject();
                        dayTimeObj.put("forecaCode", day.dayTime.forecaCode);
                        dayTimeObj.put("txtShort", day.dayTime.txtShort);
                        dayTimeObj.put("weatherIcon", day.dayTime.weatherIcon);
                        dayTimeObj.put("highTemperature", day.dayTime.highTemperature);
                        dayTimeObj.put("lowTemperature", day.dayTime.lowTemperature);
                        dayTimeObj.put("windSpeed", day.dayTime.windSpeed);
                        dayTimeObj.put("windDirection", day.dayTime.windDirection);

                        dayObj.put("dayTime", dayTimeObj);
                    }

                    if (day.nightTime != null) {
                        JSONObject dayTimeObj = new JSONObject();
                        dayTimeObj.put("forecaCode", day.nightTime.forecaCode);
                        dayTimeObj.put("txtShort", day.nightTime.txtShort);
                        dayTimeObj.put("weatherIcon", day.nightTime.weatherIcon);
                        dayTimeObj.put("highTemperature", day.nightTime.highTemperature);
                        dayTimeObj.put("lowTemperature", day.nightTime.lowTemperature);
                        dayTimeObj.put("windSpeed", day.nightTime.windSpeed);
                        dayTimeObj.put("windDirection", day.nightTime.windDirection);

                        dayObj.put("nightTime", dayTimeObj);
                    }

                    dayObj.put("observationTime", day.observationTime);
                    dayObj.put("precipitation", day.precipitation);
                    dayObj.put("probabilityOfPrecipitation", day.probabilityOfPrecipitation);
                    dayObj.put("probabilityOfThunder", day.probabilityOfThunder);
                    dayObj.put("dayLength", day.dayLength);
                    dayObj.put("monRise", day.monRise);
                    dayObj.put("monSet", day.monSet);
                    dayObj.put("moonPhase", day.moonPhase);
                    dayObj.put("uvIndex", day.uvIndex);
                    dayObj.put("cloudAvg", day.cloudAvg);
                    dayObj.put("pressure", day.pressure);
                    dayObj.put("humidityAvg", day.humidityAvg);
                    dayObj.put("upt", day.upt);
                    dayForecastObj.put(dayObj);
                }

                obj.put("dayForecast", dayForecastObj);

                JSONArray hourForecastObj = new JSONArray();
                // Hours are written in list order, and createWeather appends them back in the same
                // order.
                for (int i = 0; wd.hourForecast != null && i < wd.hourForecast.size(); i++) {
                    JSONObject houeObj = new JSONObject();
                    WeatherData.Hour houe = wd.hourForecast.get(i);
                    houeObj.put("observationTime", houe.observationTime);
                    houeObj.put("time", houe.time);
                    houeObj.put("mills", houe.mills);
                    houeObj.put("temperature", houe.temperature);
                    houeObj.put("txtShort", houe.txtShort);
                    houeObj.put("forecaCode", houe.forecaCode);
                    houeObj.put("weatherIcon", houe.weatherIcon);
                    houeObj.put("realFeel", houe.realFeel);
                    houeObj.put("precipitation", houe.precipitation);
                    houeObj.put("windSpeed", houe.windSpeed);
                    houeObj.put("windDirection", houe.windDirection);
                    houeObj.put("humidity", houe.humidity);
                    houeObj.put("pressure", houe.pressure);
                    houeObj.put("probabilityOfPrecipitation", houe.probabilityOfPrecipitation);
                    houeObj.put("probabilityOfThunder", houe.probabilityOfThunder);
                    houeObj.put("dewPoint", houe.dewPoint);
                    houeObj.put("uvIndex", houe.uvIndex);
                    houeObj.put("visibility", houe.visibility);
                    houeObj.put("c", houe.c);
                    houeObj.put("upt", houe.upt);
                    hourForecastObj.put(houeObj);
                }
                obj.put("hourForecast", hourForecastObj);

                // The warning block is omitted when weatherWarning is null; createWeather then
                // leaves the target's existing warning fields as they are.
                if (wd.weatherWarning != null) {
                    JSONObject warnObj = new JSONObject();
                    warnObj.put("type", wd.weatherWarning.type);
                    warnObj.put("grade", wd.weatherWarning.grade);
                    warnObj.put("number", wd.weatherWarning.number);
                    warnObj.put("startTime", wd.weatherWarning.startTime);
                    warnObj.put("endTime", wd.weatherWarning.endTime);
                    warnObj.put("startTimeUTC", wd.weatherWarning.startTimeUTC);
                    warnObj.put("endTimeUTC", wd.weatherWarning.endTimeUTC);
                    warnObj.put("attr", wd.weatherWarning.attr);
                    warnObj.put("numberNWS", wd.weatherWarning.numberNWS);
                    warnObj.put("mBackgroundColor", wd.weatherWarning.mBackgroundColor);
                    warnObj.put("isShowWarning", wd.weatherWarning.isShowWarning);
                    warnObj.put("releaseText", wd.weatherWarning.releaseText);
                    warnObj.put("releaseTime", wd.weatherWarning.releaseTime);
                    warnObj.put("displayTime", wd.weatherWarning.displayTime);
                    obj.put("weatherWarning", warnObj);
                }

                // Like cityData, weatherData is replaced only after the whole object has been
                // built without an exception.
                weatherData = obj.toString();

                result = true;
            } catch (JSONException e) {

            }
        }

        return result;
    }


}
