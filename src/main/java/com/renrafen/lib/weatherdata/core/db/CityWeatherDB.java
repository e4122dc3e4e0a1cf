/*
 * Serves CityWeather rows for IDataSql from the table named after CityWeatherMiddleware, with the
 * columns cityid, citydata, weatherdata and iscurrent. onCreate and insert write through LitePal's
 * DataSupport, while query, update and delete use the raw SQLiteDatabase obtained from
 * LitePal.getDatabase. Rows are turned into CityWeather objects through
 * CityWeatherMiddleware.createCityWeather. The row with cityid 0 is created by onCreate, and
 * delete keeps it out of the bulk clear.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.interf.IDataSql;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class CityWeatherDB implements IDataSql<CityWeather> {

    private volatile static CityWeatherDB instance = null;
    /**
     * Filled lazily by getDB; volatile for its double-checked creation.
     */
    private volatile SQLiteDatabase mDB = null;

    private CityWeatherDB(Context context){
    }

    public static final CityWeatherDB getInstance(Context context) {
        if (instance == null) {
            synchronized (CityWeatherDB.class) {
                if (instance == null) {
                    instance = new CityWeatherDB(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        // The simple class name is used as the table name; the "-4" delete path lowercases it to
        // find the table's entry in sqlite_sequence.
        return CityWeatherMiddleware.class.getSimpleName();
    }

    @Override
    public void onCreate(Context context) {

        // needSetCurrent is true when no row has iscurrent 1. In that case the newly created
        // default row becomes the current one.
        List<CityWeatherMiddleware> currentWeathers = DataSupport.where("iscurrent = ?","1").find(CityWeatherMiddleware.class);
        boolean needSetCurrent = currentWeathers == null || currentWeathers.size()==0;

        List<CityWeatherMiddleware> cityWeathers = DataSupport.where("cityid = ?","0").find(CityWeatherMiddleware.class);
        // The cityid 0 row is added only when it is absent, so repeated onCreate calls do not
        // duplicate it.
        if (cityWeathers == null || cityWeathers.size() == 0) {
            CityWeatherMiddleware cityWeather = new CityWeatherMiddleware(context,new CityWeather());
            cityWeather.isCurrent = needSetCurrent ? CityWeatherMiddleware.DB_VALUE_IS_CURRENT : CityWeatherMiddleware.DB_VALUE_NOT_CURRENT;
            cityWeather.saveOrUpdate();
        }

    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
                        String having, String sortOrder) {
        SQLiteDatabase mDB = getDB();
        // Returns null rather than a cursor when the database is unavailable, so callers must
        // handle null.
        if (mDB == null || !mDB.isOpen()) {
            return null;
        }
        return mDB.query(getTableName(), projection, selection, selectionArgs, groupBy, having, sortOrder);
    }


    @Override
    public List<CityWeather> cursor2List(Context context,Cursor cursor) {
        List<CityWeather> cityWeathers = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int cityId = cursor.getInt(cursor.getColumnIndex("cityid"));
                    String cityDataRes = cursor.getString(cursor.getColumnIndex("citydata"));
                    String weatherDataRes = cursor.getString(cursor.getColumnIndex("weatherdata"));
                    int isCurrent = cursor.getInt(cursor.getColumnIndex("iscurrent"));

                    CityWeatherMiddleware cityWeatherMiddleware = new CityWeatherMiddleware();
                    cityWeatherMiddleware.cityId = cityId;
                    cityWeatherMiddleware.cityData = cityDataRes;
                    cityWeatherMiddleware.weatherData = weatherDataRes;
                    cityWeatherMiddleware.isCurrent = isCurrent;

                    cityWeathers.add(cityWeatherMiddleware.createCityWeather(context));
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return cityWeathers;
    }

    @Override
    public CityWeather insert(Context context,ContentValues values) {
        SQLiteDatabase mDB = getDB();

        CityWeatherMiddleware cityWeatherM = new CityWeatherMiddleware(context,null);
        // cityid and iscurrent must be present, because unboxing the null that getAsInteger
        // returns for a missing key throws.
        cityWeatherM.cityId = values.getAsInteger("cityid");
        cityWeatherM.cityData = values.getAsString("citydata");
        cityWeatherM.weatherData = values.getAsString("weatherdata");
        cityWeatherM.isCurrent = values.getAsInteger("iscurrent");

        CityWeather cityWeather  = null;

        cityWeatherM.saveOrUpdate("cityid = ?",cityWeatherM.cityId+"");

        //还没有 cityid，是新注册的 GPS，改成正常的
        if (cityWeatherM.cityId == CityData.NOINIT_CITYID && mDB!=null&&mDB.isOpen()) {
            Cursor c = mDB.query(getTableName(), new String[]{"id", "cityid"}, "cityid = ?", new String[]{"-1"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex("id"));
                    ContentValues cv = new ContentValues();
                    cv.put("cityid", id);

                    int res = mDB.update(getTableName(), cv, "id = ?", new String[]{id + ""});
                    if (res > 0) {
                        cityWeatherM.cityId = id;
                    }
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        cityWeather = cityWeatherM.createCityWeather(context);

        return cityWeather;
    }

    @Override
    public int delete(Context context,String selection, String[] selectionArgs) {

        int r = -1;
        SQLiteDatabase mDB = getDB();
        if (selectionArgs!=null&&selectionArgs.length>0&&TextUtils.equals(selectionArgs[0],"-5") && mDB!=null&&mDB.isOpen()) { //删除非默认数据
            Log.d("SQLITE","delete");
           r = mDB.delete(getTableName(),"cityid != ? ",new String[]{"0"});
        }else if(selectionArgs!=null&&selectionArgs.length>0&&TextUtils.equals(selectionArgs[0],"-4")) {//重置 ID 计数器
            try {
                ContentValues cv = new ContentValues();
                cv.put("seq", "1");

                mDB.update("sqlite_sequence", cv, "name = ? ", new String[]{getTableName().toLowerCase()});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(selectionArgs!=null&&selectionArgs.length!=0 && !TextUtils.equals(selectionArgs[0],"0") && mDB!=null&&mDB.isOpen()){
            r = mDB.delete(getTableName(), selection, selectionArgs);
        }

        return r;
    }

    @Override
    public int update(Context context,ContentValues values, String selection, String[] selectionArgs) {
        int r = -1;
        SQLiteDatabase mDB = getDB();

        if (mDB != null && mDB.isOpen()) {
            ContentValues cv = new ContentValues();
            if(values.containsKey("cityid")) {
                cv.put("cityid", values.getAsString("cityid"));
            }
            if(values.containsKey("citydata")) {
                cv.put("citydata", values.getAsString("citydata"));
            }
            if(values.containsKey("weatherdata")) {
                cv.put("weatherdata", values.getAsString("weatherdata"));
            }
            if(values.containsKey("updatecurrent") && values.getAsBoolean("updatecurrent") && values.containsKey("iscurrent")) {
                cv.put("iscurrent", values.getAsString("iscurrent"));
            }
            r = mDB.update(getTableName(), cv, selection, selectionArgs);
        }

        return r;
    }

    /**
     * Once cached, the same instance is returned even if it has since closed, which is why callers
     * also check isOpen.
     */
    private SQLiteDatabase getDB() {
        if (mDB == null) {
            synchronized (this) {
                if (mDB == null) {
                    mDB = LitePal.getDatabase();
                }
            }
        }

        return mDB;
    }
}
