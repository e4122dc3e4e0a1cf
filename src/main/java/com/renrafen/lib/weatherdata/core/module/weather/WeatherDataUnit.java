/*
 * Holds the display units for weather values (speed, temperature, distance, pressure,
 * precipitation, clock format) as a LitePal-persisted row through DataSupportPatch. A new instance
 * takes its values from DefaultUnitConfig, a SharedPreferences-backed store shared by all
 * instances. setDefaultUnit overwrites that store only when the caller offers a higher version.
 * Each setter stamps updateTime, and updateData uses that timestamp to decide whether another
 * unit's values should be copied in.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

import com.renrafen.lib.tools.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.weatherdata.core.DataSupportPatch;
import com.renrafen.lib.weatherdata.core.SDKContext;

import org.litepal.annotation.Column;

public class WeatherDataUnit extends DataSupportPatch {
    @Column(ignore = true)
    public static String IS_SELF = "is_self";
    /**
     * These name strings are kept out of the table by ignore = true; they give the column names as
     * strings for queries.
     */
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_SPEED = "speed_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_TEMP = "temp_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_DISTANCE = "distance_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_PRES = "pres_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_PREC = "prec_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_CLOCK_24 = "clock_24_str";
    @Column(ignore = true)
    public static String DB_COLUMN_NAME_UPDATE_TIME = "updatetime";
    /**
     * Kept in memory only; set to true by updateData when it copied new values in, and reset to
     * false by the constructor.
     */
    @Column(ignore = true)
    public boolean needUpdate;
    /**
     * Created lazily by the first constructor or setDefaultUnit call and shared by all instances.
     */
    @Column(ignore = true)
    private static DefaultUnitConfig mIUnitDeafult;
    @Column(ignore = true)
    private static Object LOCK_OBJ = new Object();

    private String speed_str;
    private String temp_str;
    private String distance_str;
    private String pres_str;
    private String prec_str;
    private String clock_24_str;
    /**
     * Millisecond timestamp of the last change; it stays 0 in a newly constructed unit until a
     * setter or setUpdateTime runs.
     */
    private long updateTime;

    /**
     * Copies all six defaults and the version only when iUnitDeafult reports a higher version than
     * the stored one. For example, stored 0 and caller 1 copies everything and stores 1, and a
     * second call with version 1 then changes nothing. A null argument does nothing.
     */
    public static void setDefaultUnit(Context context, IUnitDeafult iUnitDeafult) {
        if(iUnitDeafult != null) {
            // 监测默认参数
            if (mIUnitDeafult == null && mIUnitDeafult == null) {
                synchronized (LOCK_OBJ) {
                    mIUnitDeafult = new DefaultUnitConfig(context);
                }
            }
            // The stored version defaults to 0, so a caller version of 0 or less never replaces
            // the built-in defaults.
            if (mIUnitDeafult.getVersion(context) < iUnitDeafult.getVersion(context)) {
                mIUnitDeafult.setVersion(context, iUnitDeafult.getVersion(context));
                mIUnitDeafult.setSpeed(context, iUnitDeafult.getSpeed(context));
                mIUnitDeafult.setTemp(context, iUnitDeafult.getTemp(context));
                mIUnitDeafult.setDistance(context, iUnitDeafult.getDistance(context));
                mIUnitDeafult.setPres(context, iUnitDeafult.getPres(context));
                mIUnitDeafult.setPrec(context, iUnitDeafult.getPrec(context));
                mIUnitDeafult.setClock24(context, iUnitDeafult.getClock24(context));
            }
        }
    }

    /**
     * Needs SDKContext to hold a context already, because the default store is opened with its
     * application context.
     */
    public WeatherDataUnit() {
        Context context = SDKContext.getContext().getApplicationContext();
        // 监测默认参数
        if (mIUnitDeafult == null && mIUnitDeafult == null) {
            synchronized (LOCK_OBJ) {
                mIUnitDeafult = new DefaultUnitConfig(context);
            }
        }

        speed_str = mIUnitDeafult.getSpeed(context);
        temp_str = mIUnitDeafult.getTemp(context);
        distance_str = mIUnitDeafult.getDistance(context);
        pres_str = mIUnitDeafult.getPres(context);
        prec_str = mIUnitDeafult.getPrec(context);
        clock_24_str = mIUnitDeafult.getClock24(context);

        // A freshly built unit is not marked as changed, even though its values came from the
        // defaults.
        needUpdate = false;
    }

    public String getSpeed() {
        return speed_str;
    }

    public String getTemp() {
        return temp_str;
    }

    public String getDistance() {
        return distance_str;
    }

    public String getPres() {
        return pres_str;
    }

    public String getPrec() {
        return prec_str;
    }

    public String getClock() {
        return clock_24_str;
    }

    public long getUpdateTime() { return updateTime; }

    /**
     * Every setter also sets updateTime to now, which is what updateData compares against.
     */
    public void setSpeed(String str) {
        speed_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setTemp(String str) {
        temp_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setDistance(String str) {
        distance_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setPres(String str) {
        pres_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setPrec(String str) {
        prec_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setClock(String str) {
        clock_24_str = str;
        updateTime = System.currentTimeMillis();
    }

    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }

    /**
     * Equal timestamps count as the same data and nothing is copied. Because the timestamp is
     * copied as well, a second call with the same source unit is a no-op.
     */
    public void updateData(WeatherDataUnit unit) {
        if(unit == null) return;
        if(unit.updateTime == this.updateTime) {
            return;
        }
        needUpdate = true;
        this.temp_str = unit.temp_str;
        this.distance_str = unit.distance_str;
        this.speed_str = unit.speed_str;
        this.pres_str = unit.pres_str;
        this.prec_str = unit.prec_str;
        this.clock_24_str = unit.clock_24_str;
        this.updateTime = unit.updateTime;
    }

    /**
     * <p>默认的参数配置文件，如果用户没有传值，则会调用默认配置</p>
     */
    private static final class DefaultUnitConfig extends AbsConfigSharedPreference
            implements IUnitDeafult {
        /**
         * Key of the stored defaults version; it reads 0 until setDefaultUnit stores one.
         */
        private static final String VERSION = "version";

        private static final String SPEED = "speed";
        private static final String TEMP = "temp";
        private static final String DISTANCE = "distance";
        private static final String PRES = "pres";
        private static final String PREC = "prec";
        private static final String CLOCK24 = "clock24";

        public DefaultUnitConfig(Context context) {
            super(context);
        }

        @Override
        protected String getTabName(Context context) {
            // Name of the preferences file that holds the default units, separate from the timeout
            // file used by WeatherDataSource.
            return "__lib_weatherdata_unit_default_config";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        @Override
        public int getVersion(Context context) {
            return getConfig(context, VERSION, 0);
        }

        /**
         * The setters are private, so only setDefaultUnit can change the stored defaults.
         */
        private void setVersion(Context context, int version) {
            setConfig(context, VERSION, version);
        }

        @Override
        public String getSpeed(Context context) {
            // Each getter returns its built-in default (here "BFT") until setDefaultUnit has
            // stored a value for that key.
            return getConfig(context, SPEED, "BFT");
        }

        private void setSpeed(Context context, String speed) {
            setConfig(context, SPEED, speed);
        }

        @Override
        public String getTemp(Context context) {
            return getConfig(context, TEMP, "℃");
        }

        private void setTemp(Context context, String temp) {
            setConfig(context, TEMP, temp);
        }


        @Override
        public String getDistance(Context context) {
            return getConfig(context, DISTANCE, "Km");
        }

        private void setDistance(Context context, String distance) {
            setConfig(context, DISTANCE, distance);
        }

        @Override
        public String getPres(Context context) {
            return getConfig(context, PRES, "kPa");
        }

        private void setPres(Context context, String pres) {
            setConfig(context, PRES, pres);
        }

        @Override
        public String getPrec(Context context) {
            return getConfig(context, PREC, "mm");
        }

        private void setPrec(Context context, String prec) {
            setConfig(context, PREC, prec);
        }

        @Override
        public String getClock24(Context context) {
            // The clock format default is a display string, not a flag.
            return getConfig(context, CLOCK24, "24小时制");
        }

        private void setClock24(Context context, String clock24) {
            setConfig(context, CLOCK24, clock24);
        }
    }
}
