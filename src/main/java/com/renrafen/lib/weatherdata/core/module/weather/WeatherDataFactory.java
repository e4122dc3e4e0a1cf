/*
 * Turns a raw weather response string into a WeatherData object, choosing an XML parser or a JSON
 * parser from the source type given to creatorData. The XML path walks pull-parser events once.
 * Boolean flags record which enclosing elements are open, and Day and Hour objects are built
 * between their start and end tags, then appended to the forecast lists. The JSON path reads fixed
 * keys from the current, hourly, daily, location and warning objects. Private helpers, some used
 * by both paths, turn clock text, date strings and "HH:mm" times into strings, minute counts and
 * epoch milliseconds, and map symbol codes to numeric icon ids. addAqiData is called separately on
 * an already built WeatherData to fill its air-quality fields in place, and getDirection turns a
 * stored wind direction into localized text.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static methods and no fields, so calls share no state; every date formatter is
 * created inside the call that uses it.
 */
public class WeatherDataFactory {
    /**
     * Both ACCU constants take the XML parser, and every other sourceType value, including unknown
     * ones, falls through to the JSON parser. The result is null when parsing fails. The JSON path
     * can return a non-null object whose canUse is still false, so callers must check canUse as
     * well as null.
     */
    public static WeatherData creatorData(Context context,CityData cityData, int sourceType, String result) {
        WeatherData weatherData;
        switch (sourceType) {
            case WeatherDataSource.ACCU_WEATHER_DATA:
            case WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER:
                weatherData = parseByACCU(context, cityData, result);
                break;
            default:
                weatherData = parseByAmber(context, cityData, result);
                break;
        }

        return weatherData;
    }

    /**
     * parse Weather by accu
     * @param cityData city
     * @param json WeatherData result
     * @return parsed WeatherData, or null on failure
     */
    private static WeatherData parseByACCU(Context context,CityData cityData,String json) {

        // The parse is a single forward pass. Leaf tags such as temperature, windspeed or
        // weathericon occur under several parents. The flags declared below say which container is
        // open, so the same tag name is routed to current conditions, the daytime or nighttime
        // half of a day, or an hour.
        WeatherData weatherData;
        InputStream is = new ByteArrayInputStream(json.getBytes());
        if (is == null){
            return null;
        }

        weatherData = new WeatherData(context);
        // updateTime is the local clock at parse time, not a time taken from the response.
        weatherData.updateTime = System.currentTimeMillis();

        XmlPullParser parser = Xml.newPullParser();
        boolean isInLocal = false;
        boolean isInCurrent = false;
        boolean isInForecast = false;
        boolean isInDay = false;
        boolean isInDaytime = false;
        boolean isInNighttime = false;
        boolean isInHourly = false;
        boolean isInHour = false;

        // These hold the entry under construction between its start and end tags. They are reset
        // to null once appended, so a leaf tag after an entry closes is not written into a
        // finished one.
        WeatherData.Day day = null;
        WeatherData.Hour hour = null;
        // Neither formatter is given a locale, so the default locale applies and the weekday
        // abbreviation written to dayCode is localized, for example "Mon" in English.
        SimpleDateFormat weekdf = new SimpleDateFormat("EEE");
        SimpleDateFormat odf = new SimpleDateFormat("MM/dd/yyyy");

        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            // Each pass handles the current event, and parser.next() at the bottom advances. Leaf
            // cases call nextText, which consumes the leaf's text and end tag, so the END_TAG
            // branch only ever sees container tags.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            case "local":
                                isInLocal = true;
                                break;
                            case "currentconditions":
                                isInCurrent = true;
                                break;
                            case "forecast":
                                isInForecast = true;
                                break;
                            case "day":
                                // A day element counts only inside forecast; a day tag anywhere
                                // else creates no Day and sets no flag.
                                if (isInForecast) {
                                    isInDay = true;
                                    day = new WeatherData.Day(context);
                                }
                                break;
                            case "hourly":
                                if (isInForecast) {
                                    isInHourly = true;
                                }
                                break;
                            case "hour":
                                // The hour's start tag carries its clock time as the first
                                // attribute. It becomes 24-hour text and then milliseconds since
                                // midnight, for example "3 PM" gives "15:00" and 54,000,000. The
                                // obsdate tag later adds the date's milliseconds to this value.
                                if (isInHourly) {
                                    isInHour = true;
                                    hour = new WeatherData.Hour(context);
                                    hour.time = paresTimeByAccu(context,parser.getAttributeValue(0));
                                    hour.mills = parseMillsByAccu(context,hour.time);
                                }
                                break;
                            case "daytime":
                                // These two flags are set wherever the tags appear but cleared
                                // only while isInDay holds, so every reader also checks isInDay
                                // before trusting them.
                                isInDaytime = true;
                                break;
                            case "nighttime":
                                isInNighttime = true;
                                break;


                            case "currentGmtOffset":
                                if (isInLocal) {
                                    // Converts whole hours to milliseconds: 5 gives 18,000,000 and
                                    // -3 gives -10,800,000. A fractional offset such as 5.5 makes
                                    // parseInt throw, and the whole parse then returns null.
                                    weatherData.lId.gmtOffset = Integer.parseInt(parser.nextText()) * 60 * 60 * 1000;
                                }
                                break;
                            case "observationtime":
                                if (isInCurrent) {
                                    // Stored as 24-hour "HH:mm" text, or "" when paresTimeByAccu
                                    // cannot read it.
                                    weatherData.currentConditions.observationTime = paresTimeByAccu(context,parser.nextText());
                                }
                                break;
                            case "pressure":
                                if (isInCurrent) {
                                    weatherData.currentConditions.pressure = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "temperature":
                                if (isInCurrent) {
                                    weatherData.currentConditions.temperature = Integer.parseInt(parser.nextText());
                                }
                                if (isInHour && hour != null){
                                    hour.temperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "realfeel":
                                if (isInCurrent) {
                                    weatherData.currentConditions.realFeel = Integer.parseInt(parser.nextText());
                                }
                                if (isInHour && hour != null){
                                    hour.realFeel = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "windspeed":
                                if (isInCurrent) {
                                    // Scales the value by 0.27778, so 36 becomes about 10.0. The
                                    // three blocks below apply the same scaling to the day half or
                                    // hour that is open.
                                    weatherData.currentConditions.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778F;
                                }

                                if (isInDay && isInDaytime && day != null){
                                    day.dayTime.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778F;
                                }
                                if (isInDay && isInNighttime && day != null){
                                    day.nightTime.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778F;
                                }

                                if (isInHour && hour != null){
                                    hour.windSpeed = Float.parseFloat(parser.nextText()) * 0.27778F;
                                }
                                break;
                            case "winddirection":
                                if (isInCurrent) {
                                    weatherData.currentConditions.windDirection = parser.nextText();
                                }

                                if (isInDay && isInDaytime && day != null){
                                    day.dayTime.windDirection = parser.nextText();
                                }
                                if (isInDay && isInNighttime && day != null){
                                    day.nightTime.windDirection = parser.nextText();
                                }

                                if (isInHour && hour != null){
                                    hour.windDirection = parser.nextText();
                                }

                                break;
                            case "humidity":
                                if (isInCurrent) {
                                    // Humidity stays a string with the percent sign removed: "65%"
                                    // becomes "65".
                                    weatherData.currentConditions.humidity = parser.nextText().replace("%", "");
                                }
                                break;
                            case "visibility":
                                if (isInCurrent) {
                                    weatherData.currentConditions.visibility = parser.nextText();
                                }
                                break;
                            case "precip":
                                if (isInCurrent) {
                                    // Inside current conditions the precip value goes to
                                    // precipitationOverSix; inside an hour it goes to that hour's
                                    // precipitation.
                                    weatherData.currentConditions.precipitationOverSix = Float.parseFloat(parser.nextText());
                                }
                                if (isInHour && hour != null){
                                    hour.precipitation = Float.parseFloat(parser.nextText());
                                }
                                break;
                            case "uvindex":
                                if (isInCurrent) {
                                    weatherData.currentConditions.uvIndex = parser.nextText();
                                }
                                break;
                            case "weathertext":
                                if (isInCurrent) {
                                    weatherData.currentConditions.weatherText = parser.nextText();
                                }
                                break;
                            case "weathericon":
                                if (isInCurrent) {
                                    weatherData.currentConditions.weatherIcon = Integer.parseInt(parser.nextText());
                                }

                                if (isInDay && isInDaytime && day != null){
                                    day.dayTime.weatherIcon = Integer.parseInt(parser.nextText());
                                }
                                if (isInDay && isInNighttime && day != null){
                                    day.nightTime.weatherIcon = Integer.parseInt(parser.nextText());
                                }

                                if (isInHour && hour != null){
                                    hour.weatherIcon = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "txtshort":
                                if (isInDay &&  isInDaytime && day != null){
                                    day.dayTime.txtShort = parser.nextText();
                                }
                                if (isInDay && isInNighttime && day != null){
                                    day.nightTime.txtShort = parser.nextText();
                                }

                                if (isInHour && hour != null){
                                    hour.txtShort = parser.nextText();
                                }
                                break;
                            case "txtlong":
                                break;
                            case "dewpoint":
                                if (isInCurrent) {
                                    weatherData.currentConditions.dewPoint = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "cloudcover":
                                if (isInCurrent) {
                                    // Cloud cover loses its percent sign before parseInt: "40%"
                                    // gives 40. Any other non-digit text throws and fails the
                                    // parse.
                                    weatherData.currentConditions.c = Integer.parseInt(parser.nextText().replaceAll("%",""));
                                }
                                break;
                            case "windgusts":
                                if (isInCurrent) {
                                    weatherData.currentConditions.windGusts = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "apparenttemp":
                            case "windchill":
                                break;
                            case "sunrise":
                                if (isInDay && day != null) {
                                    // The sunrise text becomes "HH:mm" and then milliseconds since
                                    // midnight, which are added to day.mills. day.mills is set
                                    // only by obsdate, so the sum uses whatever day.mills holds at
                                    // the moment sunrise is read.
                                    day.sunRise = paresTimeByAccu(context,parser.nextText());
                                    day.sunriseMills = day.mills + parseMillsByAccu(context,day.sunRise);
                                }
                                break;
                            case "sunset":
                                if (isInDay && day != null) {
                                    day.sunSet = paresTimeByAccu(context,parser.nextText());
                                    day.sunsetMills = day.mills + parseMillsByAccu(context,day.sunSet);
                                }
                                break;
                            case "daycode":
                                break;
                            case "obsdate":
                                if (isInDay && day != null) {
                                    String time = parser.nextText();
                                    // For a day, obsdate yields three values: the date rewritten
                                    // as yyyy-MM-dd, the weekday abbreviation, and the
                                    // local-midnight epoch milliseconds. An unparsable date stores
                                    // null and 0 and leaves dayCode unchanged, because that
                                    // ParseException is swallowed.
                                    day.observationTime = paresTimeToAmber(context,time,null);
                                    //转成dayCode
                                    try {
                                        day.dayCode = weekdf.format(odf.parse(time).getTime());
                                    } catch (ParseException e) {
                                    }
                                    day.mills = parseAccuDate2Mills(context,time);
                                }

                                if (isInHour && hour != null){
                                    String time = parser.nextText();
                                    // For an hour, observationTime joins the date with the hour's
                                    // "HH:mm" through a "T". mills becomes local midnight of that
                                    // date plus the time-of-day milliseconds set at the hour start
                                    // tag.
                                    hour.observationTime = paresTimeToAmber(context,time,hour.time);
                                    hour.mills = hour.mills + parseAccuDate2Mills(context,time);
                                }
                                break;
                            case "hightemperature":
                                if (isInDay && isInDaytime && day != null) {
                                    // A day's daytime and nighttime halves each keep their own
                                    // high and low values, picked by which half flag is open.
                                    day.dayTime.highTemperature = Integer.parseInt(parser.nextText());
                                }

                                if (isInDay && isInNighttime && day != null) {
                                    day.nightTime.highTemperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "realfeelhigh":
                                break;
                            case "lowtemperature":
                                if (isInDay && isInDaytime && day != null) {
                                    day.dayTime.lowTemperature = Integer.parseInt(parser.nextText());
                                }
                                if (isInDay && isInNighttime && day != null) {
                                    day.nightTime.lowTemperature = Integer.parseInt(parser.nextText());
                                }
                                break;
                            case "realfeellow":
                                break;
                            case "windgust":
                                break;
                            case "maxuv":
                                break;
                            case "tstormprob":
                                break;
                            case "rainamount":
                                break;
                            case "snowamount":
                                break;
                            case "iceamount":
                                break;
                            case "precipamount":
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()) {
                            case "local":
                                isInLocal = false;
                                break;
                            case "currentconditions":
                                isInCurrent = false;
                                break;
                            case "forecast":
                                isInForecast = false;
                                break;
                            case "day":
                                if (isInForecast) {
                                    isInDay = false;
                                    if (day != null){
                                        // At the end of a day, dayLength is the minute count from
                                        // sunRise to sunSet, or -999 when either is missing. The
                                        // day is then appended and cleared.
                                        day.dayLength = paresTimeLenghtAccu(context,day.sunRise,day.sunSet);
                                        weatherData.dayForecast.add(day);
                                        day = null;
                                    }
                                }
                                break;
                            case "daytime":
                                if (isInDay) {
                                    isInDaytime = false;
                                }
                                break;
                            case "nighttime":
                                if (isInDay) {
                                    isInNighttime = false;
                                }
                                break;
                            case "hourly":
                                if (isInForecast){
                                    isInHourly = false;
                                }
                                break;
                            case "hour":
                                if (isInHourly){
                                    isInHour = false;
                                    if (hour != null){
                                        // Hours are appended in document order; nothing here sorts
                                        // them.
                                        weatherData.hourForecast.add(hour);
                                        hour = null;
                                    }
                                }
                                break;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // canUse turns true only when the loop reaches END_DOCUMENT without an exception.
            weatherData.canUse = true;
        } catch (Exception e) {
            // Any exception, whether malformed XML or a number that will not parse, discards
            // everything built so far. Callers of this path therefore get either a full result or
            // null.
            return null;
        }
        return weatherData;
    }

    /**
     * Turns "MM/dd/yyyy" text into epoch milliseconds at midnight of that date in the default time
     * zone. Empty or unparsable text gives 0, and a caller that adds a time-of-day offset to that
     * 0 gets only the offset.
     */
    private static final long parseAccuDate2Mills(Context context,String oldTime){
        long mill = 0;
        if (TextUtils.isEmpty(oldTime)){

        }else {
            SimpleDateFormat odf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                Date date = odf.parse(oldTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mill = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return mill;
    }

    /**
     * Rewrites an "MM/dd/yyyy" date as "yyyy-MM-dd". When hourTime is non-empty, "T" and hourTime
     * are appended, so an hourTime of "14:00" makes the result end in "T14:00". Day entries pass
     * null and get the date alone. An empty or unparsable date gives null.
     */
    private static final String paresTimeToAmber(Context context, String dayTime, String hourTime){
        String formatTime = null;
        if (TextUtils.isEmpty(dayTime)){

        }else {
            SimpleDateFormat odf = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat ndf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                formatTime = ndf.format(odf.parse(dayTime).getTime());
                formatTime = formatTime + (TextUtils.isEmpty(hourTime) ? "" : "T" + hourTime);
            } catch (ParseException e) {
                formatTime = null;
            }
        }
        return formatTime;
    }

    /**
     * Returns the minutes from start to end, each read as hours and minutes split on ":". For
     * example "06:15" to "18:45" gives 1125 - 375 = 750, and an end earlier than the start gives a
     * negative count. Empty input, non-integer parts, or text with no colon (the index error is
     * caught) all leave -999.
     */
    private static final int paresTimeLenghtAccu(Context context, String startTime, String endTime){
        int length = -999;
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){

        }else {
            try {
                String[] stimes = startTime.split(":");
                String[] etimes = endTime.split(":");
                int time= Integer.parseInt(etimes[0]) * 60 + Integer.parseInt(etimes[1]);
                time = time - (Integer.parseInt(stimes[0]) * 60 + Integer.parseInt(stimes[1]));
                length = time;
            }catch (Exception e){

            }
        }

        return length;
    }

    /**
     * Returns milliseconds since midnight for an "HH:mm" time: "06:30" is 390 minutes, which gives
     * 23,400,000. The parsed Date is read back through a Calendar in the same default zone, so the
     * hour and minute come out as written. The largest value, 1439 × 60,000 = 86,340,000, fits in
     * the int product. Empty or unparsable text gives 0.
     */
    private static final long parseMillsByAccu(Context context, String standerTime){
        long time = 0;
        if (TextUtils.isEmpty(standerTime)){

        }else {
            SimpleDateFormat odf=new SimpleDateFormat("HH:mm", Locale.getDefault());
            try {
                Date date = odf.parse(standerTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                time = minute * 60 * 1000;
            } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Converts a 12-hour time into "HH:mm": "3:05 PM" gives "15:05", "7 AM" gives "07:00" and
     * "12 AM" gives "00:00". Text without am or pm is taken as a 24-hour time. Returns "" when the
     * input is empty or the hour is not an integer.
     */
    private static final String paresTimeByAccu(Context context,String oldTime){
        String time = "";
        if (TextUtils.isEmpty(oldTime)){

        }else {
            try {
                oldTime= oldTime.trim().toLowerCase();
                // Handles noon and midnight: text starting with "12" and ending in am or pm starts
                // from -12. So "12:30 pm" nets -12 + 12 = 0 and gives "12:30", while "12:30 am"
                // nets -12 and gives "00:30".
                int newTime = oldTime.matches("12(\\D.*)?[ap]m") ? -12 : 0;
                if (oldTime.endsWith("pm")){
                    newTime += 12;
                    // replaceAll removes every "pm" or "am" in the text, not only the trailing
                    // one, before the remainder is trimmed and read.
                    oldTime = oldTime.replaceAll("pm","");
                }else if (oldTime.endsWith("am")){
                    oldTime = oldTime.replaceAll("am","");
                }
                oldTime = oldTime.trim();
                if (oldTime.contains(":")){
                    String [] ts = oldTime.split(":");
                    int hour = Integer.parseInt(ts[0]) + newTime;
                    // Only the hour is shifted and zero-padded. The minute text after the first
                    // colon is copied unchanged, so "3:05" becomes "15:05"; with no minute part
                    // ":00" is used.
                    time = time + (hour < 10 ? "0" + hour : hour) + ":" + (ts.length >= 2 ? ts[1] : "00");
                }else {
                    int hour = Integer.parseInt(oldTime) + newTime;
                    // A bare hour gets ":00" appended: "7" with pm gives 7 + 12 = 19, which is
                    // "19:00".
                    time = time + (hour < 10 ? "0" + hour : hour) + ":00";
                }
            }catch (Exception e){

            }
        }
        return time;
    }

    /**
     * parse Weather by amber
     * @param cityData city
     * @param json WeatherData result
     * @return parsed WeatherData, or null on failure
     */
    private static WeatherData parseByAmber (Context context, CityData cityData, String json){
        // A null body gives null at once, before any object is created.
        if (json == null){
            return null;
        }

        JSONArray jsonArray;

        WeatherData weatherData = new WeatherData(context);
        weatherData.updateTime = System.currentTimeMillis();
        // canUse starts false. Only a daily forecast entry turns it true, so a response with
        // current conditions but no days still returns an object marked unusable.
        weatherData.canUse = false;

        JSONObject oJson;
        try {
            oJson = new JSONObject(json);
            // Envelope check: d_id must equal 1 and status must be "ok". A missing d_id reads as 0
            // through optInt and fails the check, and malformed JSON is caught below; both return
            // null.
            if (oJson.optInt("d_id") != 1
                    || !oJson.optString("status").equals("ok")) {
                return null;
            }
        } catch (JSONException e){
            return null;
        }

        //current weather
        JSONObject cc = oJson.optJSONObject("cc");
        if (cc != null){
            String time = cc.optString("dt");
            if (!TextUtils.isEmpty(time) && time.contains("T")){
                // A value containing "T" keeps only the piece after the first "T", so text ending
                // in "T14:00" gives "14:00". Text without "T" is kept whole, and a missing key
                // gives "".
                weatherData.currentConditions.observationTime = time.split("T")[1];
            }else {
                weatherData.currentConditions.observationTime = time;
            }
            weatherData.currentConditions.station = cc.optString("station");
            weatherData.currentConditions.stationDist = cc.optInt("dist");
            weatherData.currentConditions.temperature = cc.optInt("t");
            weatherData.currentConditions.weatherText = cc.optString("s");
            // The icon comes from the symbol code stored in weatherText, not from a separate
            // numeric field.
            weatherData.currentConditions.weatherIcon = getWeatherIcon(weatherData.currentConditions.weatherText);
            // UV is stored as text; a missing key reads as 0 and is stored as "0".
            weatherData.currentConditions.uvIndex = cc.optInt("uv") + "";
            weatherData.currentConditions.realFeel = cc.optInt("tf");
            weatherData.currentConditions.windSpeed = (float)cc.optDouble("ws");
            weatherData.currentConditions.windDirection = cc.optString("wn");
            weatherData.currentConditions.humidity = cc.optString("rh");
            // The raw value is divided by 10: 10132 becomes 1013.2.
            weatherData.currentConditions.pressure = cc.optInt("p")/10f;
            weatherData.currentConditions.visibility = getVisibility(cc.optInt("v"));
            // org.json's optDouble returns NaN for a missing key, so a missing value is stored as
            // NaN, not 0.
            weatherData.currentConditions.precipitationOverSix = (float)cc.optDouble("pr");
            weatherData.currentConditions.dewPoint = cc.optInt("td");
            weatherData.currentConditions.prestend = cc.optInt("prestend");
            weatherData.currentConditions.c = cc.optInt("c");

        }

        //hour
        jsonArray = oJson.optJSONArray("fch");
        // The null check lives in the loop condition, so a missing array adds nothing, and entries
        // that are not objects are skipped.
        for (int i = 0;jsonArray != null && i < jsonArray.length(); i++){
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null){
                WeatherData.Hour hour = new WeatherData.Hour(context);
                String time =  object.optString("dt");
                hour.observationTime = time;
                // Keeps the text after the first "T". Without a "T", indexOf returns -1, the start
                // index becomes 0 and the whole string is kept.
                hour.time = time.substring(time.indexOf("T") + 1, time.length());
                // Parsed as "yyyy-MM-dd'T'HH:mm" in the default time zone; text of any other shape
                // gives 0.
                hour.mills = formatStandardTime2Mills(object.optString("dt"));
                hour.temperature = object.optInt("t");
                hour.forecaCode = object.optString("s");
                // txtShort holds the raw symbol code, the same value as forecaCode, not readable
                // text.
                hour.txtShort = hour.forecaCode;
                hour.weatherIcon = getWeatherIcon(hour.forecaCode);
                hour.realFeel = object.optInt("tf");
                hour.precipitation = (float) object.optDouble("pr");
                hour.windSpeed = (float) object.optDouble("ws");
                hour.windDirection = object.optString("wn");
                hour.humidity = object.optInt("rh");
                hour.pressure = object.optInt("p")/10f;
                hour.probabilityOfPrecipitation = object.optInt("pp");
                hour.c = object.optInt("c");
                hour.probabilityOfThunder = object.optInt("tp");
                hour.dewPoint = object.optInt("td");
                hour.uvIndex = object.optInt("uv") + "";
                hour.visibility = getVisibility(object.optInt("v"));
                hour.upt = object.optString("upt");
                weatherData.hourForecast.add(hour);
            }
        }

        //day
        jsonArray = oJson.optJSONArray("fcd");
        for (int i = 0;jsonArray != null && i < jsonArray.length(); i++){
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null){
                WeatherData.Day day = new WeatherData.Day(context);
                // Epoch milliseconds at local midnight of the "yyyy-MM-dd" date, or 0 if it does
                // not parse.
                day.mills = formatStandardDate2Mills(object.optString("dt"));
                String time = object.optString("dt");
                SimpleDateFormat weekdf = new SimpleDateFormat("EEE");
                SimpleDateFormat odf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // On a parse failure the exception is swallowed and dayCode keeps its previous
                    // value.
                    day.dayCode = weekdf.format(odf.parse(time).getTime());
                } catch (ParseException e) {
                }

                day.observationTime = time;

                WeatherData.DayOrNightTime dayOrNightTime = new WeatherData.DayOrNightTime(context);
                dayOrNightTime.lowTemperature = object.optInt("tn");
                dayOrNightTime.highTemperature = object.optInt("tx");
                dayOrNightTime.forecaCode = object.optString("s");
                dayOrNightTime.txtShort = dayOrNightTime.forecaCode;
                dayOrNightTime.weatherIcon = getWeatherIcon(dayOrNightTime.forecaCode);
                day.precipitation = (float) object.optDouble("pr");
                dayOrNightTime.windSpeed = (float) object.optDouble("wsx");
                dayOrNightTime.windDirection = object.optString("wn");
                // Both halves refer to one shared DayOrNightTime object, so a change made through
                // dayTime is also seen through nightTime.
                day.dayTime =
                day.nightTime =dayOrNightTime;
                day.probabilityOfPrecipitation = object.optInt("pp");
                day.probabilityOfThunder = object.optInt("tp");
                day.sunRise = object.optString("rise");
                day.sunSet = object.optString("set");
                // Sunrise and sunset are read as "HH:mm" and added to the day's midnight
                // milliseconds. Any other shape adds 0, which leaves them equal to day.mills.
                day.sunriseMills = day.mills + parseMillsByAccu(context,day.sunRise);
                day.sunsetMills = day.mills + parseMillsByAccu(context,day.sunSet);
                // The day length is taken from the response as given; the XML path instead
                // computes it from sunrise and sunset.
                day.dayLength = object.optInt("dl");
                day.uvIndex = object.optInt("uv");
                day.cloudAvg = object.optInt("ca");
                // The raw value is multiplied by 0.1333: 7600 gives about 1013.08.
                day.pressure = object.optInt("p")*0.1333f;
                day.humidityAvg = object.optInt("rh_avg");
                day.moonPhase = object.optInt("mp");
                day.monRise = object.optString("mrise");
                day.monSet = object.optString("mset");
                day.upt = object.optString("upt");
                weatherData.dayForecast.add(day);
                // The first day entry added marks the result usable; later days leave canUse
                // unchanged.
                if (!weatherData.canUse){
                    weatherData.canUse = true;
                }
            }
        }

        //lid
        JSONObject loc = oJson.optJSONObject("loc");
        if (loc != null){
            weatherData.lId.l_id = loc.optLong("lid");
            weatherData.lId.lat = loc.optDouble("lat");
            weatherData.lId.lng = loc.optDouble("lon");
            // tzoffset is multiplied by 1000: 3600 gives 3,600,000.
            weatherData.lId.gmtOffset = loc.optLong("tzoffset") * 1000;
        }

        // warning
        JSONObject warning = oJson.optJSONObject("warning");
        if (warning != null) {
            String warnType = warning.optString("f0");
            Resources resources = context.getResources();
            weatherData.weatherWarning.type = WarningUtil.getTypeExplanation(resources, warnType);
            String grade = warning.optString("fs0");
            weatherData.weatherWarning.grade = grade;

            int bgColor = WarningUtil.getBackgroundColor(grade);
            // A background color of -1 from WarningUtil hides the warning; any other value shows
            // it and stores that color.
            if (bgColor != -1) {
                weatherData.weatherWarning.isShowWarning = true;
                weatherData.weatherWarning.mBackgroundColor = bgColor;
            } else {
                weatherData.weatherWarning.isShowWarning = false;
            }

            String startDate = warning.optString("dtfrom");
            weatherData.weatherWarning.number = warning.optString("f1");

            if (TextUtils.isEmpty(startDate)) {
                // An empty start falls back to a localized no-data string instead of being
                // formatted.
                weatherData.weatherWarning.startTime = context.getString(R.string.marning_no_data);
            } else {
                weatherData.weatherWarning.startTime = WarningUtil.getFormatTime(context, startDate);
            }

            String endDate = warning.optString("dtuntil");
            // displayTime keeps the raw end text, while endTime holds the formatted form or the
            // no-data string.
            weatherData.weatherWarning.displayTime = endDate;
            if (TextUtils.isEmpty(endDate)) {
                weatherData.weatherWarning.endTime = context.getString(R.string.marning_no_data);
            } else {
                weatherData.weatherWarning.endTime = WarningUtil.getFormatTime(context, endDate);
            }

            weatherData.weatherWarning.startTimeUTC = warning.optString("dtfromu");
            weatherData.weatherWarning.endTimeUTC = warning.optString("dtuntilu");
            String attr = warning.optString("attr");
            weatherData.weatherWarning.attr = attr;
            weatherData.weatherWarning.numberNWS = warning.optString("nws");
            weatherData.weatherWarning.content = warning.optString("text");
        }

        // Returned even when canUse is still false; only a bad envelope or bad JSON gives null.
        return weatherData;

    }

    /**
     * Parses date-and-time text such as the hourly "dt" field into epoch milliseconds, or gives 0
     * when it is empty.
     */
    private static long formatStandardTime2Mills(String oldTime){
        if (TextUtils.isEmpty(oldTime)){
            return 0;
        }
        SimpleDateFormat sdf1= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        return formatStandard2Mills(oldTime, sdf1);
    }

    /**
     * Parses date-only text into epoch milliseconds at local midnight, or gives 0 when it is
     * empty.
     */
    private static long formatStandardDate2Mills(String oldTime){
        if (TextUtils.isEmpty(oldTime)){
            return 0;
        }
        SimpleDateFormat sdf1= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatStandard2Mills(oldTime, sdf1);
    }


    /**
     * Parses with the given format in its default zone and returns epoch milliseconds. Empty text
     * or a ParseException gives 0. The Calendar round trip gives the same value as the parsed
     * Date's own time.
     */
    private static long formatStandard2Mills(String oldTime, SimpleDateFormat format){
        long mill = 0;
        if (TextUtils.isEmpty(oldTime)){
            return 0;
        }
        try {
            Date date = format.parse(oldTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mill = calendar.getTimeInMillis();
        } catch (ParseException e) {
        }

        return mill;
    }

    /**
     * Divides by 1000 and formats with one decimal and at least one integer digit: 8500 gives
     * "8.5", 500 gives "0.5" and 0 gives "0.0".
     */
    private static String getVisibility(int distance){
        float v = distance/1000f;
        DecimalFormat fnum  =   new DecimalFormat("##0.0");
        return fnum.format(v);
    }

    /**
     * 获取数据接口的天气ICON
     * @param weatherSymbolCode 天气代码
     * @return 数据接口中的ICON ID，-999 表示错误
     */
    private static int getWeatherIcon(String weatherSymbolCode) {
        // -999 is returned for null, empty or unlisted codes.
        int weatherIcon = -999;

        if (weatherSymbolCode != null && weatherSymbolCode.length() >= 1) {
            // The first character is the day or night prefix, and the rest must be an integer.
            // "d100" gives light and 100, so icon 2; "n100" gives 34. A non-numeric or empty tail,
            // as in a one-character code, makes Integer.valueOf throw NumberFormatException to the
            // caller.
            String symbolsPre = weatherSymbolCode.substring(0, 1);
            int symbolsCode = Integer.valueOf(weatherSymbolCode.substring(1));

            boolean light = isWeatherLight(symbolsPre);

            // Cases that do not test light return the same id for day and night prefixes.
            switch (symbolsCode) {
                case 100:
                case 120:
                case 130:
                case 140:
                case 200:
                    weatherIcon = light ? 2 : 34;
                    break;
                case 110:
                case 111:
                case 112:
                case 121:
                case 122:
                case 131:
                case 132:
                case 141:
                case 142:
                    weatherIcon = light ? 2 : 34;
                    break;

                case 210:
                    weatherIcon = 12;
                    break;
                case 211:
                    weatherIcon = 29;
                    break;
                case 212:
                    weatherIcon = light ? 20 : 43;
                    break;
                case 220:
                    weatherIcon = 12;
                    break;
                case 221:
                    weatherIcon = 29;
                    break;
                case 222:
                    weatherIcon = light ? 20 : 43;
                    break;
                case 230:
                    weatherIcon = 12;
                    break;
                case 231:
                    weatherIcon = 29;
                    break;
                case 232:
                    weatherIcon = light ? 20 : 43;
                    break;
                case 240:
                    weatherIcon = light ? 17 : 41;
                    break;
                case 241:
                    weatherIcon = light ? 20 : 43;
                    break;
                case 242:
                    weatherIcon = light ? 23 : 44;
                    break;
                case 300:
                    weatherIcon = 8;
                    break;
                case 310:
                    weatherIcon = 12;
                    break;
                case 311:
                    weatherIcon = 29;
                    break;
                case 312:
                    weatherIcon = light ? 20 : 43;
                    break;
                case 320:
                    weatherIcon = 12;
                    break;
                case 321:
                    weatherIcon = 29;
                    break;
                case 322:
                    weatherIcon = 19;
                    break;
                case 330:
                    weatherIcon = 12;
                    break;
                case 331:
                    weatherIcon = 26;
                    break;
                case 332:
                    weatherIcon = 19;
                    break;
                case 340:
                    weatherIcon = light ? 17 : 41;
                    break;
                case 341:
                    weatherIcon = 26;
                    break;
                case 342:
                    weatherIcon = 19;
                    break;
                case 400:
                    weatherIcon = light ? 3 : 35;
                    break;
                case 408:
                    weatherIcon = 32;
                    break;
                case 410:
                    weatherIcon = 12;
                    break;
                case 411:
                    weatherIcon = 29;
                    break;
                case 412:
                case 414:
                    weatherIcon = light ? 21 : 43;
                    break;
                case 420:
                    weatherIcon = 12;
                    break;
                case 421:
                    weatherIcon = 29;
                    break;
                case 422:
                    weatherIcon = light ? 21 : 43;
                    break;
                case 423:
                case 424:
                    weatherIcon = 25;
                    break;
                case 430:
                    weatherIcon = 12;
                    break;
                case 431:
                    weatherIcon = 29;
                    break;
                case 432:
                    weatherIcon = 19;
                    break;
                case 440:
                    weatherIcon = light ? 17 : 41;
                    break;
                case 441:
                case 442:
                    weatherIcon = light ? 23 : 44;
                    break;
                case 443:
                    weatherIcon = 25;
                    break;
                case 500:
                    weatherIcon = light ? 2 : 34;
                    break;
                case 600:
                case 800:
                    weatherIcon = light ? 5 : 37;
                    break;
                case 0:
                    weatherIcon = light ? 1 : 33;
                    break;
                case 605:
                case 606:
                    weatherIcon = 32;
                    break;
                case 607:
                case 700:
                case 705:
                case 706:
                case 707:
                    weatherIcon = 11;
                    break;
                case 900:
                    weatherIcon = light ? 5 : 37;
                    break;
                case 905:
                case 906:
                case 907:
                    weatherIcon = 11;
                    break;
            }

        }

        return weatherIcon;
    }

    /**
     * 获取天气风向
     * @param windDirectionc 风向
     * @return 风向的描述文字
     */
    public static String getDirection(Context context, String windDirectionc) {
        // Accepts either degree text in 22.5-degree steps or a compass abbreviation and returns
        // the matching localized string. Matching is exact, so "22.50", "360" or lowercase "n"
        // match nothing and are returned unchanged. A null input also matches nothing and returns
        // null.
        if(TextUtils.equals(windDirectionc,"0") || TextUtils.equals(windDirectionc,"N")) {
            windDirectionc=context.getString(R.string.wind_direction_n);
        } else if(TextUtils.equals(windDirectionc,"22.5") || TextUtils.equals(windDirectionc,"NNE")) {
            windDirectionc=context.getString(R.string.wind_direction_nne);
        } else if(TextUtils.equals(windDirectionc,"45") || TextUtils.equals(windDirectionc,"NE")) {
            windDirectionc=context.getString(R.string.wind_direction_ne);
        } else if(TextUtils.equals(windDirectionc,"67.5") || TextUtils.equals(windDirectionc,"ENE")) {
            windDirectionc=context.getString(R.string.wind_direction_ene);
        } else if(TextUtils.equals(windDirectionc,"90") || TextUtils.equals(windDirectionc,"E")) {
            windDirectionc=context.getString(R.string.wind_direction_e);
        } else if(TextUtils.equals(windDirectionc,"112.5") || TextUtils.equals(windDirectionc,"ESE")) {
            windDirectionc=context.getString(R.string.wind_direction_ese);
        } else if(TextUtils.equals(windDirectionc,"135") || TextUtils.equals(windDirectionc,"SE")) {
            windDirectionc=context.getString(R.string.wind_direction_se);
        } else if(TextUtils.equals(windDirectionc,"157.5") || TextUtils.equals(windDirectionc,"SSE")) {
            windDirectionc=context.getString(R.string.wind_direction_sse);
        } else if(TextUtils.equals(windDirectionc,"180") || TextUtils.equals(windDirectionc,"S")) {
            windDirectionc=context.getString(R.string.wind_direction_s);
        } else if(TextUtils.equals(windDirectionc,"202.5") || TextUtils.equals(windDirectionc,"SSW")) {
            windDirectionc=context.getString(R.string.wind_direction_ssw);
        } else if(TextUtils.equals(windDirectionc,"225") || TextUtils.equals(windDirectionc,"SW")) {
            windDirectionc=context.getString(R.string.wind_direction_sw);
        } else if(TextUtils.equals(windDirectionc,"247.5") || TextUtils.equals(windDirectionc,"WSW")) {
            windDirectionc=context.getString(R.string.wind_direction_wsw);
        } else if(TextUtils.equals(windDirectionc,"270") || TextUtils.equals(windDirectionc,"W")) {
            windDirectionc=context.getString(R.string.wind_direction_w);
        } else if(TextUtils.equals(windDirectionc,"292.5") || TextUtils.equals(windDirectionc,"WNW")) {
            windDirectionc=context.getString(R.string.wind_direction_wnw);
        } else if(TextUtils.equals(windDirectionc,"315") || TextUtils.equals(windDirectionc,"NW")) {
            windDirectionc=context.getString(R.string.wind_direction_nw);
        } else if(TextUtils.equals(windDirectionc,"337.5") || TextUtils.equals(windDirectionc,"NNW")) {
            windDirectionc=context.getString(R.string.wind_direction_nnw);
        }
        return windDirectionc;
    }

    /**
     * 判断白天夜晚
     */
    private static boolean isWeatherLight(String weatherSymbolString) {
        // Only a lowercase "d" counts as light; "n", "D" and null all give false.
        if("d".equals(weatherSymbolString)){
            return true;
        }
        return false;
    }

    public static boolean addAqiData(Context context,WeatherData weatherData, String aqiJson){
        // Fills weatherData.currentConditions.aqi in place and returns true only when the JSON
        // parses and its status is "ok". Empty input, a null weatherData, another status or
        // malformed JSON return false before any field is written. When the status is "ok", a
        // "data" object is expected to be present.
        boolean result = false;
        if (weatherData == null || TextUtils.isEmpty(aqiJson)){

        }else {
            try {
                JSONObject root = new JSONObject(aqiJson);
                if (TextUtils.equals(root.optString("status"), "ok")){
                    root = root.optJSONObject("data");
                    WeatherData.Aqi aqi = weatherData.currentConditions.aqi;
                    aqi.name = root.optString("name");
                    aqi.aqi = root.optInt("aqi");
                    // The same helper fills two AqiData objects, one from the index breakdown and
                    // one from the density breakdown; an absent sub-object leaves that target
                    // unchanged.
                    addAqiDataInfo(context,aqi.normal,root.optJSONObject("detail_aqi"));
                    addAqiDataInfo(context,aqi.density,root.optJSONObject("detail_density"));
                    aqi.updateTime = root.optString("update_time");
                    result = true;
                }
            } catch (JSONException e) {
            }

        }

        return result;
    }

    private static boolean addAqiDataInfo(Context context,WeatherData.AqiData data, JSONObject json){
        boolean result = false;
        // Returns false and writes nothing when either argument is null.
        if (data == null || json == null){
            return result;
        }
        // Each pollutant missing from the JSON is stored as 0, unlike the NaN that optDouble gives
        // elsewhere without a fallback.
        data.pm10 = (float) json.optDouble("pm10", 0);
        data.pm25 = (float) json.optDouble("pm25", 0);
        data.co = (float) json.optDouble("co", 0);
        data.so2 = (float) json.optDouble("so2", 0);
        data.o3 = (float) json.optDouble("o3", 0);
        data.no2 = (float) json.optDouble("no2", 0);

        result = true;
        return result;
    }



}
