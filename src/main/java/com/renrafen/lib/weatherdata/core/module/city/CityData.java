/*
 * Plain holder for one city: server id record, coordinates and three display names. Instances
 * start from the auto-location string resource and are then filled in by callers or the JSON
 * factory. Equality and hashing use cityName alone, so two entries with the same short name match
 * even when their coordinates differ.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.R;

/**
 * city的简单信息
 */
public class CityData {
    public static final int NOINIT_CITYID = -1;

    public static final int LOACTION_CITYID = 0;


    /**
     * 服务器返回的标记id
     */
    public AddressLId lId = new AddressLId();


    /**
     * 城市的纬度
     */
    public double lat;
    /**
     * 城市的经度
     */
    public double lng;

    public String cityName;

    /**
     * city的显示名称
     */
    public String showAddressName;

    /**
     * 显示的城市名称
     */
    public String longName;

    public long lastUpdateTimeMills;

    /**
     * Zero acts as the "unset" value, so a city on the equator or prime meridian also reports
     * false.
     */
    public boolean canUse() {
        return lat != 0 && lng != 0;
    }

    @Deprecated
    public CityData(Context context, boolean isAutoLocation) {
        // With false, cityName is the empty string and both display names stay null until set.
        cityName = isAutoLocation ? context.getResources().getString(R.string._sdk_auto_location) : "";
    }

    /**
     * All three names start as the auto-location label.
     */
    public CityData(Context context){
        cityName = context.getResources().getString(R.string._sdk_auto_location);
        showAddressName = cityName;
        longName = cityName;
    }

    /**
     * The context is not used; the stored id is only returned when it was recorded for nearby
     * coordinates.
     */
    public long getLId(Context context) {
        return lId.getLid(lat, lng);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o == null || !(o instanceof CityData)) {
            return isEquals;
        }
        CityData data = (CityData) o;
        // TextUtils.equals treats two null names as equal.
        isEquals = TextUtils.equals(data.cityName, cityName);
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Hash comes from the same field as equals, so equal objects always hash alike.
        return cityName == null ? 0 : cityName.hashCode();
    }

    public static class AddressLId{

        /**
         * 地点精度允许使用的最大跨度
         */
        private static final double L_ID_USE_SPACE = 0.05;

        /**
         * The -999 values mean nothing has been recorded yet.
         */
        public double lat = -999;
        public double lng = -999;
        public long l_id = -999;
        public long gmtOffset = -999;

        public long getLid(double lat , double lng){
            boolean canUse1 = true;
            boolean canUse2 = true;

            // Example: stored lat 31.20 and query 31.23 differ by 0.03, which is within 0.05, so
            // it matches; a query of 31.30 differs by 0.10 and does not.
            canUse1 = Math.abs(this.lat - lat) > L_ID_USE_SPACE ? false : true;
            canUse2 = Math.abs(this.lng - lng) > L_ID_USE_SPACE ? false : true;

            // Returns 0 when the stored id is 0 or either coordinate is farther than 0.05 away.
            return l_id == 0 || !canUse1 || !canUse2 ? 0 : l_id;
        }

        @Override
        public boolean equals(Object o) {
            boolean isEquals = false;
            if(o instanceof AddressLId){
                AddressLId wid = (AddressLId) o;
                isEquals = wid.l_id == l_id
                        && wid.lat == lat
                        && wid.lng == lng;
            }

            return isEquals;
        }
    }
}
