/*
 * Keeps one process-wide copy of the weather display units (wind speed, temperature, pressure,
 * precipitation, distance and clock format), loaded and saved through
 * SDKContentProvider.ContentProviderHelper. Each refreshWeatherUnit call reads the stored config,
 * compares it field by field with the cached copy and with flags left by the setters, merges it
 * in, and tells registered observers which units changed. Setters change the cached copy, raise
 * their flag and write it back at once, but observers hear of the change only on the next refresh
 * or sync. Getters map whatever string is stored onto a known constant, falling back to a per-unit
 * default.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 天气数据单位管理
 */
public class WeatherDataUnitManager {

    public static final String SPEED_UNIT_MPS = "mps"; // metre per second
    public static final String SPEED_UNIT_KT = "kt"; // 海里 per hour
    public static final String SPEED_UNIT_MPH = "mph"; // mile per hour
    public static final String SPEED_UNIT_BFT = "BFT"; // 蒲福绩
    public static final String SPEED_UNIT_KPH = "kph"; // kilometre  per hour


    public static final String TEMP_UNIT_C = "℃"; // 摄氏度
    public static final String TEMP_UNIT_F = "℉"; // 华氏度


    public static final String PRES_UNIT_BAR = "bar";
    public static final String PRES_UNIT_PA = "Pa";
    public static final String PRES_UNIT_HPA = "hPa";
    public static final String PRES_UNIT_KPA = "kPa";
    public static final String PRES_UNIT_ATM = "atm";
    public static final String PRES_UNIT_TORR = "Torr";
    public static final String PRES_UNIT_IN = "IN";
    public static final String PRES_UNIT_MMHG = "mmHg";
    public static final String PRES_UNIT_MMH2O = "mmH2o";

    public static final String PREC_UNIT_MM = "mm";
    public static final String PREC_UNIT_IN = "in";

    public static final String DISTANCE_UNIT_M = "m";
    public static final String DISTANCE_UNIT_KM = "Km";

    public static final String CLOCK_12 = "12小时制";
    public static final String CLOCK_24 = "24小时制";
    public static final String CLOCK_AUTO = "跟随系统";

    /**
     * Order matters: getDefaultSpeed, getDefaultTemp and getDefaultPrec return index 0 and
     * getDefaultDistance returns index 1, so reordering an array changes that unit's default.
     */
    private static final String SPEED_UNITS[] = {SPEED_UNIT_MPS, SPEED_UNIT_KT, SPEED_UNIT_MPH, SPEED_UNIT_BFT, SPEED_UNIT_KPH};
    private static final String TEMP_UNITS[] = {TEMP_UNIT_C, TEMP_UNIT_F};
    private static final String DISTANCE_UNITS[] = {DISTANCE_UNIT_M, DISTANCE_UNIT_KM};
    private static final String PRES_UNITS[] = {PRES_UNIT_BAR, PRES_UNIT_PA, PRES_UNIT_HPA, PRES_UNIT_KPA, PRES_UNIT_ATM, PRES_UNIT_TORR, PRES_UNIT_IN, PRES_UNIT_MMHG, PRES_UNIT_MMH2O};
    private static final String PREC_UNITS[] = {PREC_UNIT_MM, PREC_UNIT_IN};
    private static final String CLOCK_UNITS[] = {CLOCK_12, CLOCK_24, CLOCK_AUTO};

    /**
     * Cached unit config, set from the first refresh and updated in place afterwards; setters and
     * getters all go through this one object.
     */
    private WeatherDataUnit mWeatherDataUnit;

    private Object OBSERVER_LOCK = new Object();
    private List<ConfigChangeObserver> mObservers = new ArrayList<>();

    /**
     * Raised by a setter and cleared only after a refresh has notified observers. Because the
     * setter has already written the new value, the next refresh reads back the same value, and
     * this flag is what still triggers the notice.
     */
    private boolean mSpeedUpdated;
    private boolean mTempUpdated;
    private boolean mDistanceUpdated;
    private boolean mPresUpdated;
    private boolean mPrecUpdated;
    private boolean mClockUpdated;


    /**
     * Volatile so that the unsynchronised first check in getInstance sees a fully built instance.
     */
    private static volatile WeatherDataUnitManager mInstance = null;


    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, and
     * the second null check stops two threads that both passed the first one from building two
     * managers.
     */
    public static final WeatherDataUnitManager getInstance() {
        if (null == mInstance) {
            synchronized (WeatherDataUnitManager.class) {
                if (null == mInstance) {
                    mInstance = new WeatherDataUnitManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * The first refresh takes the null branch of refreshWeatherUnit, so it only fills the cache
     * and notifies no one. SDKContext.getContext() is called here, so it is reached as soon as
     * getInstance first runs.
     */
    private WeatherDataUnitManager() {

        refreshWeatherUnit();

    }

    /**
     * Runs under the instance monitor, the same one the setters and register methods take, so a
     * refresh, a setter's write and a change to the observer list never interleave. It returns
     * this so that a call can be chained.
     */
    public synchronized WeatherDataUnitManager refreshWeatherUnit() {

        Context ctx = SDKContext.getContext();
        SDKContentProvider.ContentProviderHelper helper  =  new SDKContentProvider.ContentProviderHelper(ctx);
        WeatherDataUnit weatherDataUnit = helper.getUnitConfig(ctx);



        // 检查关注的项数据是否变化
        boolean clock_24_notify = false;
        boolean distance_notify = false;
        boolean prec_notify = false;
        boolean pres_notify = false;
        boolean speed_notify = false;
        boolean temp_notify = false;


        // On first load nothing is compared and every notify flag stays false.
        if(mWeatherDataUnit == null) {
            mWeatherDataUnit = weatherDataUnit;
        } else {

            // TextUtils.equals treats two nulls as equal, so a unit that is missing both before
            // and after counts as unchanged. The OR with the setter flag covers a unit that was
            // set and saved since the last refresh.
            clock_24_notify = !TextUtils.equals(mWeatherDataUnit.getClock(), weatherDataUnit.getClock());
            if(!clock_24_notify) {
                clock_24_notify = mClockUpdated;
            }

            distance_notify = !TextUtils.equals(mWeatherDataUnit.getDistance(), weatherDataUnit.getDistance());
            if(!distance_notify) {
                distance_notify = mDistanceUpdated;
            }

            prec_notify = !TextUtils.equals(mWeatherDataUnit.getPrec(), weatherDataUnit.getPrec());
            if(!prec_notify) {
                prec_notify = mPrecUpdated;
            }

            pres_notify = !TextUtils.equals(mWeatherDataUnit.getPres(), weatherDataUnit.getPres());
            if(!pres_notify) {
                pres_notify = mPresUpdated;
            }

            speed_notify = !TextUtils.equals(mWeatherDataUnit.getSpeed(), weatherDataUnit.getSpeed());
            if(!speed_notify) {
                speed_notify = mSpeedUpdated;
            }

            temp_notify = !TextUtils.equals(mWeatherDataUnit.getTemp(), weatherDataUnit.getTemp());
            if(!temp_notify) {
                temp_notify = mTempUpdated;
            }

            // Merges the fresh values into the existing object instead of replacing it, so later
            // getters read the merged values.
            mWeatherDataUnit.updateData(weatherDataUnit);





        }


        // No observer is called and the setter flags are left raised when nothing changed and no
        // setter ran.
        if( clock_24_notify || distance_notify || prec_notify || pres_notify || speed_notify || temp_notify ) {

            // Resource ids are looked up once, from the merged values, and every observer gets the
            // same ids.
            int distance_unit_res_id = WeatherDataUnitUtil.getDistanceRes(ctx, mWeatherDataUnit.getDistance());
            int prec_unit_res_id = WeatherDataUnitUtil.getPrecRes(ctx, mWeatherDataUnit.getPrec());
            int pres_unit_res_id = WeatherDataUnitUtil.getPresRes(ctx, mWeatherDataUnit.getPres());
            int speed_unit_res_id = WeatherDataUnitUtil.getSpeedRes(ctx, mWeatherDataUnit.getSpeed());
            int temp_unit_res_id = WeatherDataUnitUtil.getTempRes(ctx, mWeatherDataUnit.getTemp());

            // This loop runs under the instance monitor, as register and unregister do. Those
            // methods cannot change the list from another thread during the loop. Because the
            // monitor is reentrant, a callback may still register or unregister, so the loop runs
            // over a copy of the list.
            for(ConfigChangeObserver observer : new ArrayList<>(mObservers)) {

                if(clock_24_notify){
                    // The clock callback always gets resource id 0, because no resource lookup is
                    // made for the clock.
                    observer.onChangeClock(ctx, mWeatherDataUnit.getClock(), 0);
                }

                if(distance_notify) {
                    observer.onChangeDistance(ctx, mWeatherDataUnit.getDistance(), distance_unit_res_id);
                }

                if(prec_notify) {
                    observer.onChangePrec(ctx, mWeatherDataUnit.getPrec(), prec_unit_res_id);
                }

                if(pres_notify) {
                    observer.onChangePres(ctx, mWeatherDataUnit.getPres(), pres_unit_res_id);
                }

                if(speed_notify) {
                    observer.onChangeSpeed(ctx, mWeatherDataUnit.getSpeed(), speed_unit_res_id);
                }

                if(temp_notify) {
                    observer.onChangeTemp(ctx, mWeatherDataUnit.getTemp(), temp_unit_res_id);
                }

            }

            // The flags are reset only after every observer has been called. A setter that runs
            // meanwhile is held off by the instance monitor that it takes, so its flag is not
            // lost.
            mClockUpdated = false;
            mDistanceUpdated = false;
            mPrecUpdated = false;
            mPresUpdated = false;
            mSpeedUpdated = false;
            mTempUpdated = false;
        }





        return this;

    }

    /**
     * Observers are not called here; they learn of the new unit on the next refreshWeatherUnit or
     * sync, through mSpeedUpdated. The context is fetched outside the lock because only the write
     * to storage needs it.
     */
    public void setSpeedUnit(@UnitSpeed String units) {

        Context ctx = SDKContext.getContext();

        // The setters take the instance monitor, as refreshWeatherUnit does, so the value, flag
        // and write happen as one step that a refresh cannot split.
        synchronized (this) {
            mWeatherDataUnit.setSpeed(units);
            mSpeedUpdated = true;
            updateSettting(ctx,  false);
        }

    }

    /**
     * Never returns an unknown string: anything that does not match a known speed constant, null
     * included, comes back as the default.
     */
    public String getSpeedUnit() {
        return config2Speed(mWeatherDataUnit.getSpeed());

    }

    /**
     * The match is case-sensitive, so a stored "MPS" does not match "mps" and falls through to the
     * default.
     */
    @UnitSpeed
    private String config2Speed(String speed) {
        String unit = "";
        if(TextUtils.equals(speed, SPEED_UNIT_BFT)){
            unit = SPEED_UNIT_BFT;
        } else if(TextUtils.equals(speed, SPEED_UNIT_KPH)){
            unit = SPEED_UNIT_KPH;
        } else if(TextUtils.equals(speed, SPEED_UNIT_KT)){
            unit = SPEED_UNIT_KT;
        } else if(TextUtils.equals(speed, SPEED_UNIT_MPH)){
            unit = SPEED_UNIT_MPH;
        } else if(TextUtils.equals(speed, SPEED_UNIT_MPS)){
            unit = SPEED_UNIT_MPS;
        } else {
            unit = getDefaultSpeed();
        }
        return unit;
    }

    /**
     * Returns "mps", the first entry of SPEED_UNITS.
     */
    @UnitSpeed
    private String getDefaultSpeed() {
        return SPEED_UNITS[0];
    }


    // ----------------------- distance unit -----------------------
    public void setDistanceUnit(@UnitDistance String units) {
        Context ctx = SDKContext.getContext();

        synchronized (this) {
            mWeatherDataUnit.setDistance(units);
            mDistanceUpdated = true;
            updateSettting(ctx, false);

        }

    }

    public String getDistanceUnit() {

        return config2Distance(mWeatherDataUnit.getDistance());

    }

    @UnitDistance
    private String config2Distance(String distance) {

        String unit = "";
        if(TextUtils.equals(distance, DISTANCE_UNIT_M)){
            unit = DISTANCE_UNIT_M;
        } else if(TextUtils.equals(distance, DISTANCE_UNIT_KM)){
            unit = DISTANCE_UNIT_KM;
        } else {
            unit = getDefaultDistance();
        }
        return unit;

    }


    @UnitDistance
    private String getDefaultDistance() {
        // Returns "Km". A stored "km" fails the case-sensitive match above and so also ends up as
        // "Km", but only through this fallback.
        return DISTANCE_UNITS[1];
    }

    // ----------------------- pres unit -----------------------
    public void setPresUnit(@UnitPres String units) {
        Context ctx = SDKContext.getContext();

        synchronized (this) {
            mWeatherDataUnit.setPres(units);
            mPresUpdated = true;
            updateSettting(ctx, false);
        }
    }

    // 获取唯一数据源 - 气压单位
    public String getPresUnit() {
        return config2Pres(mWeatherDataUnit.getPres());
    }

    /**
     * Pressure "IN" and precipitation "in" differ only in case, so a stored pressure of "in"
     * matches nothing here and is read as kPa.
     */
    @UnitPres
    private String config2Pres(String pres) {
        String unit = "";
        if(TextUtils.equals(pres, PRES_UNIT_PA)){
            unit = PRES_UNIT_PA;
        } else  if(TextUtils.equals(pres, PRES_UNIT_ATM)){
            unit = PRES_UNIT_ATM;
        } else  if(TextUtils.equals(pres, PRES_UNIT_BAR)){
            unit = PRES_UNIT_BAR;
        } else  if(TextUtils.equals(pres, PRES_UNIT_IN)){
            unit = PRES_UNIT_IN;
        } else  if(TextUtils.equals(pres, PRES_UNIT_HPA)){
            unit = PRES_UNIT_HPA;
        } else  if(TextUtils.equals(pres, PRES_UNIT_KPA)){
            unit = PRES_UNIT_KPA;
        } else  if(TextUtils.equals(pres, PRES_UNIT_TORR)){
            unit = PRES_UNIT_TORR;
        } else  if(TextUtils.equals(pres, PRES_UNIT_MMHG)){
            unit = PRES_UNIT_MMHG;
        } else  if(TextUtils.equals(pres, PRES_UNIT_MMH2O)){
            unit = PRES_UNIT_MMH2O;
        } else {
            unit = getDefaultPres();
        }

        return unit;
    }

    /**
     * Unlike the other defaults, this one names its constant directly, so reordering PRES_UNITS
     * does not change it.
     */
    @UnitPres
    private String getDefaultPres() {
        return PRES_UNIT_KPA;
    }

    // ----------------------------------Prec unit------------------------------------
    public void setPrecUnit(@UnitPrec String units) {
        Context ctx = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setPrec(units);
            mPrecUpdated = true;
            updateSettting(ctx,  false);
        }

    }

    public String getPrecUnit() {
        return config2Prec(mWeatherDataUnit.getPrec());
    }

    /**
     * Unknown or null values fall back to "mm", the first entry of PREC_UNITS.
     */
    @UnitPrec
    private String config2Prec(String prec) {
        String unit = "";
        if(TextUtils.equals(prec, PREC_UNIT_IN)){
            unit = PREC_UNIT_IN;
        } else  if(TextUtils.equals(prec, PREC_UNIT_MM)){
            unit = PREC_UNIT_MM;
        } else {
            unit = getDefaultPrec();
        }

        return unit;
    }

    @UnitPrec
    private String getDefaultPrec() {
        return PREC_UNITS[0];
    }


    // ------------------------Temperature------------------------------------------------
    public void setTempUnit(@UnitTemp String units) {
        Context ctx = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setTemp(units);
            mTempUpdated = true;
            updateSettting(ctx, false);

        }

    }

    public String getTempUnit() {
        return config2Temp(mWeatherDataUnit.getTemp());

    }

    /**
     * Unknown or null values fall back to ℃, the first entry of TEMP_UNITS.
     */
    @UnitTemp
    private String config2Temp(String temp) {
        String unit = "";
        if(TextUtils.equals(temp, TEMP_UNIT_C)){
            unit = TEMP_UNIT_C;
        } else  if(TextUtils.equals(temp, TEMP_UNIT_F)){
            unit = TEMP_UNIT_F;
        } else {
            unit = getDefaultTemp();
        }
        return unit;
    }

    @UnitTemp
    private String getDefaultTemp() {
        return TEMP_UNITS[0];
    }

    /**
     *
     * @param units 设置24小时制
     */
    public void setClock24Unit(@UnitClock String units) {
        Context ctx = SDKContext.getContext();
        synchronized (this) {
            mWeatherDataUnit.setClock(units);
            mClockUpdated = true;
            updateSettting(ctx,  false);

        }

    }

    public String getClockUnit() {
        return config2Clock(mWeatherDataUnit.getClock());

    }

    /**
     *
     * @return true : 24小时制
     */
    public boolean isClock24Unit() {
        // Since getClockUnit always returns one of the three clock constants, one branch below
        // always matches. The follow-system choice is resolved at call time, so its result can
        // change between calls without any stored value changing.
        boolean is24Format = false;
        Context ctx = SDKContext.getContext();
        String clock = getClockUnit();

        if(TextUtils.equals(clock, CLOCK_12)) {
            is24Format = false;
        } else if(TextUtils.equals(clock, CLOCK_24)) {
            is24Format = true;
        } else if(TextUtils.equals(clock, CLOCK_AUTO)) {
            is24Format = DateFormat.is24HourFormat(ctx);

        }

        return is24Format;
    }

    /**
     * A missing or unknown clock setting means follow the system, not a fixed 12- or 24-hour
     * format.
     */
    @UnitClock
    private String config2Clock(String clock) {
        String unit = "";
        if(TextUtils.equals(clock, CLOCK_12)){
            unit = CLOCK_12;
        } else  if(TextUtils.equals(clock, CLOCK_24)){
            unit = CLOCK_24;
        } else if(TextUtils.equals(clock, CLOCK_AUTO)) {
            unit = CLOCK_AUTO;
        } else {
            unit = getDefaultClock();
        }
        return unit;

    }

    @UnitClock
    private String getDefaultClock() {
        return CLOCK_AUTO;
    }


    /**
     * Saves the whole cached config, not just the field that changed. The isSelf flag is passed
     * through unchanged: the setters pass false and sync passes true.
     */
    private synchronized void updateSettting(Context ctx, boolean isSelf) {
        SDKContentProvider.ContentProviderHelper helper =  new SDKContentProvider.ContentProviderHelper(ctx);
        helper.updateUnitConfig(ctx, mWeatherDataUnit, isSelf);
    }

    /**
     * Not synchronised itself. The refresh runs first, so observers are notified from the fresh
     * stored values before any write-back.
     */
    public void sync() {
        refreshWeatherUnit();
        // Write the config back when it is flagged as needing an update
        if(mWeatherDataUnit.needUpdate) {
            // Cleared before the write, so the flag is already false when updateUnitConfig runs.
            mWeatherDataUnit.needUpdate = false;
            updateSettting(SDKContext.getContext(), true);
        }
    }

    /**
     * 注册天气数据单位设置监听器，数据会在init的时候从存储加载到内存
     */
    public synchronized void registerUnitObserver(Context ctx, ConfigChangeObserver observer) {

        // Takes both the instance monitor and OBSERVER_LOCK, so it cannot run while
        // refreshWeatherUnit is walking the list. Null observers are ignored.
        if(null != observer) {

            synchronized (OBSERVER_LOCK) {

                // contains uses equals, so an observer already on the list is not added twice and
                // is called once per refresh.
                if(!mObservers.contains(observer)) {
                    mObservers.add(observer);
                }

            }

        }

    }

    /**
     * The ctx argument is not used. Removing an observer that was never registered does nothing.
     */
    public synchronized void unregisterUnitObserver(Context ctx, ConfigChangeObserver observer) {
        if(null != observer) {

            synchronized (OBSERVER_LOCK) {

                // remove drops only the first equal entry, which is enough because register never
                // adds duplicates.
                if(mObservers.contains(observer)) {
                    mObservers.remove(observer);
                }

            }

        }
    }

    /**
     * On a refresh that finds changes, each observer gets one call per changed unit, in the order
     * clock, distance, precipitation, pressure, speed, temperature. Each call receives the merged
     * value and the id from WeatherDataUnitUtil; clock calls always get id 0.
     */
    public static interface ConfigChangeObserver {
        void onChangeSpeed(Context ctx, @UnitSpeed String value, int res_id);
        void onChangeTemp(Context ctx, @UnitTemp String value, int res_id);
        void onChangePres(Context ctx, @UnitPres String value, int res_id);
        void onChangePrec(Context ctx, @UnitPrec String value, int res_id);
        void onChangeClock(Context ctx, @UnitClock String value, int res_id);
        void onChangeDistance(Context ctx, @UnitDistance String value, int res_id);

    }

    /**
     * Returns the class's own array rather than a copy, in the same order that the defaults depend
     * on.
     */
    public static String[] getSpeedUnitNames() {
        return SPEED_UNITS;
    }

    public static String[] getTempUnitNames() {
        return TEMP_UNITS;
    }

    public static String[] getDistanceUnitNames() {
        return DISTANCE_UNITS;
    }

    public static String[] getPresUnitNames() {
        return PRES_UNITS;
    }

    public static String[] getPrecUnitNames() {
        return PREC_UNITS;
    }

    public static String[] getClockcUnitNames() {
        return CLOCK_UNITS;
    }

    /**
     * Source-retention markers only: they check nothing at run time, so setters accept any string
     * and the config2 methods map unknown values to defaults when read.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitSpeed {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitTemp {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitDistance {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPres {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitPrec {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitClock {
    }
}
