/*
 * Turns a geocoding JSON reply into CityData objects. The string entry point parses the text and
 * hands the "results" array to the array overload, which calls creatorData once per element. Null,
 * not an empty list, signals a parse failure or a missing array.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDataFactory {

    /**
     * 获取json字符串 解析出城市数据
     *
     * @param context
     * @param json
     * @return
     */
    public static final List<CityData> creatorDatas(Context context, String json) {
        // A JSONException is swallowed, so malformed text yields null.
        List<CityData> ret = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // When "results" is absent, optJSONArray gives null and the overload returns null as
            // well.
            JSONArray datas = jsonObject.optJSONArray("results");
            ret = creatorDatas(context, datas);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 解析城市数据
     *
     * @param context
     * @param datasArr
     * @return
     */
    public static final List<CityData> creatorDatas(Context context, JSONArray datasArr) {
        List<CityData> ret = null;
        if (datasArr != null) {
            ret = new ArrayList<CityData>();
            // Elements that are not objects give null from optJSONObject and are skipped.
            for (int index = 0; datasArr != null && index < datasArr.length(); index++) {
                JSONObject cityInfoJson = datasArr.optJSONObject(index);
                CityData cityData = creatorData(context, cityInfoJson);
                if (cityData != null) {
                    ret.add(cityData);
                }
            }
        }
        return ret;
    }

    /**
     * 解析城市数据
     *
     * @param context
     * @param cityInfoJson
     * @return
     */
    public static final CityData creatorData(Context context, JSONObject cityInfoJson) {
        CityData ret = null;
        if (cityInfoJson != null) {
            // Uses the deprecated constructor with false, so cityName begins as "" rather than the
            // auto-location label.
            ret = new CityData(context, false);
            JSONObject geometryJson = cityInfoJson.optJSONObject("geometry");
            if (geometryJson != null) {
                JSONObject locationJson = geometryJson.optJSONObject("location");
                if (locationJson != null) {
                    // Coordinates are read as strings and then parsed; when geometry.location is
                    // absent, lat and lng stay 0 and canUse() returns false.
                    ret.lat = Double.parseDouble(locationJson.optString("lat"));
                    ret.lng = Double.parseDouble(locationJson.optString("lng"));
                }
            }
            JSONArray arr = cityInfoJson.optJSONArray("address_components");
            if (arr != null && arr.length() > 0) {
                // Only the first address component supplies the short and long names.
                JSONObject json = arr.optJSONObject(0);
                if (json != null) {
                    ret.cityName = json.optString("short_name");
                    ret.showAddressName = json.optString("long_name");
                }
            }
            // The full formatted address becomes longName.
            ret.longName = cityInfoJson.optString("formatted_address");
        }
        return ret;
    }

}
