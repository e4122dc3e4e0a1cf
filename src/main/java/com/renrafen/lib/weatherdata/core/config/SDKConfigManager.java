/*
 * Keeps one shared in-memory copy of the SDK settings, which are the GPS location interval and the
 * weather refresh interval, loaded through SDKContentProvider's helper. refreshSDKConfigUnit
 * merges a fresh copy into it and tells registered observers when an interval changed or a local
 * setter flagged a change. The setters change the in-memory unit, raise a flag and write it back
 * with is_self false. sync reloads and, when the merge marked the unit as changed, writes it back
 * with is_self true. It also exposes the fixed weather-interval choices, which pair by index with
 * string resources.
 */
package com.renrafen.lib.weatherdata.core.config;

import android.content.Context;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SDKConfigManager {

    private static final String CONFIG_UPDATE_LOCATION = "sdk_config_update_location";
    private static final String CONFIG_UPDATE_WEATHER = "sdk_config_update_weather";

    /**
     * 1000*60*15 = 900000 ms; it is the default autoLocationTime of a new SDKConfigUnit.
     */
    public static final int UPDATE_AUTO_LOCATION = 1000 * 60 * 15; // 15min 更新一次GPS;
    /**
     * Computed in int as 1800000 and then widened to long; it is the default updateWeatherTime of
     * a new SDKConfigUnit.
     */
    public static final long UPDATE_WEATHER = 1000*60*30; // 30min 更新一次天气;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_30m = 1000*60*30;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_1h = 1000*60*60;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_3h = 1000*60*60*3;
    /**
     * 1000*60*60*6 = 21600000 is computed in int, which is well under the int limit of 2147483647.
     */
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_6h = 1000*60*60*6;
    /**
     * Same order and length (four) as UPDATE_WEATHER_INTERVALS_RES, so index i in one matches
     * index i in the other.
     */
    private static final long[] UPDATE_WEATHER_INTERVALS_MILLS = {
            UPDATE_WEATHER_INTERVAL_MILLS_30m,
            UPDATE_WEATHER_INTERVAL_MILLS_1h,
            UPDATE_WEATHER_INTERVAL_MILLS_3h,
            UPDATE_WEATHER_INTERVAL_MILLS_6h,
    };

    private static final int UPDATE_WEATHER_INTERVAL_RES_30m = R.string._lib_weatherdata_refresh_time_30m;
    private static final int UPDATE_WEATHER_INTERVAL_RES_1h = R.string._lib_weatherdata_refresh_time_1h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_3h = R.string._lib_weatherdata_refresh_time_3h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_6h = R.string._lib_weatherdata_refresh_time_6h;
    private static final int[] UPDATE_WEATHER_INTERVALS_RES = {
            UPDATE_WEATHER_INTERVAL_RES_30m,
            UPDATE_WEATHER_INTERVAL_RES_1h,
            UPDATE_WEATHER_INTERVAL_RES_3h,
            UPDATE_WEATHER_INTERVAL_RES_6h,
    };


    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static SDKConfigManager mInstance = null;
    private SDKConfigUnit mSDKConfigUnit;
    private Object OBSERVER_LOCK = new Object();
    private List<ConfigChangeObserver> mObservers = new ArrayList<>();
    /**
     * Set by setAutoLocationConfig so the next refresh notifies observers even when the loaded
     * interval equals the stored one.
     */
    private boolean mLocationUpdated;
    /**
     * Set by setAutoUpdateWeatherConfig for the same reason, for the weather interval.
     */
    private boolean mWeatherUpdated;
    private SDKConfigManager(){
        refreshSDKConfigUnit();
    }

    public static final SDKConfigManager getInstance(){
        if (mInstance == null) {
            synchronized (WeatherDataUnitManager.class) {
                if (mInstance == null) {
                    mInstance = new SDKConfigManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The first load takes the loaded unit as it is, with no notification. A null load leaves the
     * state untouched. For example, stored autoLocationTime 900000 with stamp 5 and loaded 600000
     * with stamp 7 gives notifyAutoLocationTime true, and observers receive 600000 read after
     * updateData.
     */
    public synchronized SDKConfigManager refreshSDKConfigUnit(){
        Context context = SDKContext.getContext();
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(context);
        SDKConfigUnit configUnit = helper.getSDKConfig(context);

        if (mSDKConfigUnit == null) {
            mSDKConfigUnit = configUnit;
        }else if(configUnit !=null){

            // Both comparisons must run before updateData, because updateData overwrites the
            // stored intervals.
            boolean notifyAutoLocationTime = mSDKConfigUnit.getAutoLocationTime()!= configUnit.getAutoLocationTime()||mLocationUpdated;
            boolean notifyUpdateWeatherTime = mSDKConfigUnit.getUpdateWeatherTime() != configUnit.getUpdateWeatherTime()||mWeatherUpdated;

            mSDKConfigUnit.updateData(configUnit);

            if(notifyAutoLocationTime || notifyUpdateWeatherTime){

                // Iterates over a copy, so an observer that registers or unregisters during its
                // callback does not disturb the loop.
                for (ConfigChangeObserver observer : new ArrayList<>(mObservers)) {

                    if(notifyAutoLocationTime){
                        observer.onChangeAutoLocationConfig(context,mSDKConfigUnit.getAutoLocationTime());
                    }
                    if(notifyUpdateWeatherTime){
                        observer.onChangeAutoUpdateWeatherConfig(context,mSDKConfigUnit.getUpdateWeatherTime());
                    }

                }

                // The flags are cleared only after a notification went out; while nothing was sent
                // they stay raised for the next refresh.
                mLocationUpdated = false;
                mWeatherUpdated = false;
            }

        }
        return this;
    }

    /**
     * 设置GPS定位间隔
     */
    public void setAutoLocationConfig(long time){
        Context context = SDKContext.getContext();

        // setAutoLocationTime also stamps updateTime with the current clock, which is what lets
        // another copy's updateData pick the change up.
        mSDKConfigUnit.setAutoLocationTime(time);
        mLocationUpdated = true;
        updateSettting(context,false);
    }

    public long getAutoLocationConfig(Context context) {
        return mSDKConfigUnit.getAutoLocationTime();
    }

    /**
     * Unlike setAutoLocationConfig, this uses the caller's context for the write-back.
     */
    public void setAutoUpdateWeatherConfig(Context context,long time) {
        mSDKConfigUnit.setUpdateWeatherTime(time);
        mWeatherUpdated = true;
        updateSettting(context,false);
    }

    public long getAutoUpdateWeatherConfig(Context context) {
        return mSDKConfigUnit.getUpdateWeatherTime();
    }


    /**
     * Returns the static array itself, not a copy.
     */
    public long[] getUpdateWeatherIntervalsMills() {
        return UPDATE_WEATHER_INTERVALS_MILLS;
    }

    public int[] getUpdateWeatherIntervalsRes() {
        return UPDATE_WEATHER_INTERVALS_RES;
    }

    /**
     * needUpdate is set only by updateData during the refresh. It is cleared before the
     * write-back, so each detected change is written once with is_self true.
     */
    public void sync() {
        final Context context = SDKContext.getContext();
        refreshSDKConfigUnit();
        if (mSDKConfigUnit.needUpdate) {
            mSDKConfigUnit.needUpdate = false;
            updateSettting(context, true);
        }
    }

    /**
     * Synchronized on the manager like refreshSDKConfigUnit, so a write-back cannot interleave
     * with a merge.
     */
    private synchronized void updateSettting(final Context context, boolean is_self) {
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(context);
        helper.updateSDKConfig(context, mSDKConfigUnit, is_self);
    }

    /**
     * Callbacks run on the thread that called refreshSDKConfigUnit, while that thread holds the
     * manager's lock.
     */
    public interface ConfigChangeObserver{
        public void onChangeAutoLocationConfig(Context context,long value);
        public void onChangeAutoUpdateWeatherConfig(Context context,long value);
    }

    /**
     * Null and already-registered observers are ignored, so each observer is called at most once
     * per refresh.
     */
    public synchronized void registerConfigObserver(Context context, ConfigChangeObserver observer) {
        if (observer != null) {
            synchronized (OBSERVER_LOCK) {
                if (!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }
            }
        }
    }

    public synchronized void unregisterConfigObserver(Context context, ConfigChangeObserver observer) {
        if (observer != null) {

            synchronized (OBSERVER_LOCK) {
                if (mObservers.contains(observer)) {
                    mObservers.remove(observer);
                }
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Config {
    }

}
