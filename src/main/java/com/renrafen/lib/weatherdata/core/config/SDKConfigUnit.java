/*
 * Holds the two intervals and the modification stamp as a LitePal record through DataSupportPatch.
 * Each interval setter stamps updateTime with the clock, and updateData uses that stamp to decide
 * whether to take another copy's values. The static column names and needUpdate are marked ignore,
 * so they are not persisted.
 */
package com.renrafen.lib.weatherdata.core.config;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;

import org.litepal.annotation.Column;

public class SDKConfigUnit extends DataSupportPatch {
    public static String IS_SELF = "is_self";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_AOTU_LOCATION_TIME = "autolocationtime";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_UPDATE_WEATHER_IIME = "updateweathertime";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_UPDATE_IIME = "updatetime";


    /**
     * Set by updateData when it copies new values; SDKConfigManager.sync reads and clears it.
     */
    @Column(ignore = true)
    public boolean needUpdate;

    /**
     * The defaults are 900000 ms and 1800000 ms until a loaded copy replaces them.
     */
    private long autoLocationTime = SDKConfigManager.UPDATE_AUTO_LOCATION;
    private long updateWeatherTime = SDKConfigManager.UPDATE_WEATHER;

    private long updateTime;

    public long getAutoLocationTime() {
        return autoLocationTime;
    }

    public void setAutoLocationTime(long autoLocationTime) {
        this.autoLocationTime = autoLocationTime;
        // Re-stamping means equal intervals written at different times still count as a change in
        // updateData.
        setUpdateTime(System.currentTimeMillis());
    }

    public long getUpdateWeatherTime() {
        return updateWeatherTime;
    }

    public void setUpdateWeatherTime(long updateTime) {
        this.updateWeatherTime = updateTime;
        setUpdateTime(System.currentTimeMillis());
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public void updateData(SDKConfigUnit configUnit) {
        // Only the stamp decides this. Equal stamps mean no change even if the intervals differ,
        // and any other stamp, older or newer, copies both intervals and the stamp and sets
        // needUpdate.
        if (configUnit == null || configUnit.updateTime == updateTime) {
            //数据没有需要更新
            return;
        }
        needUpdate = true;

        this.autoLocationTime = configUnit.autoLocationTime;
        this.updateWeatherTime = configUnit.updateWeatherTime;
        this.updateTime = configUnit.updateTime;

    }
}
