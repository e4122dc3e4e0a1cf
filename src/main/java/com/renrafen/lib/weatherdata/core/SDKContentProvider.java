/*
 * Shares city weather rows, unit settings and SDK timing settings among a group of synced apps,
 * each hosting this provider, with the main app's provider used as the shared store.
 * ContentProviderUriUtil builds the authority and every content uri from a package name. It also
 * keeps one process-wide singleton holding this app's config, the main app's config and one config
 * per synced app. ContentProviderHelper is the client side: it turns CityWeather, WeatherDataUnit
 * and SDKConfigUnit objects into ContentValues and sends them through a ContentResolver,
 * preferring the main app's provider and falling back to this app's own. SDKContentProvider is the
 * server side: it matches the path, writes to the storage or the LitePal database and notifies
 * observers on this app's own authority. When running in the main app, or when it receives a
 * change not made locally, it also wakes the other apps and broadcasts a sync intent.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.tools.device.AppUtil;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigUnit;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncInfo;
import com.renrafen.lib.weatherdata.interf.IDataSql;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 注意点：
 * 每个ContentProvider 在整个Android系统里有且只有一个实例。
 *
 * 新增参数：
 *  IS_SELF：用来区分是修改、更新了本app
 */

public class SDKContentProvider extends ContentProvider{

    /**
     * Appended straight to a package name rather than to the SDKContentProvider authority, so the
     * awake uri targets a separate provider; for example package a.b gives authority
     * a.b.AwakeContentProvider.
     */
    public static final String AWAKE = ".AwakeContentProvider";//awakeUri


    // --- CityWeatherDB -----------------------------------------------------------------------

    public static final String DATA = "CityWeather";// contentUri
    // 对应CityWeatherDB 的 insert 方法
    public static final String DATA_INSERT = "CityWeather/insert"; // dataInsertUri
    // 对应CityWeatherDB 的 delete 方法
    public static final String DATA_DELETE = "CityWeather/delete"; // dataDeleteUri
    /**
     * Still registered in onCreate under the same match code as DATA_DELETE, so callers using this
     * older path reach the same delete branch.
     */
    @Deprecated // 名字不一致，新app使用 CityWeather/delete
    public static final String DATA_DELETE_OLD = "CityWeather/deleteCityWeather"; // dataDeleteUri
    // 对应CityWeatherDB 的 update 方法
    public static final String DATA_UPDATE = "CityWeather/update"; // dataUpdateUri
    // 对应CityWeatherDB 的 query 方法
    public static final String DATA_QUERY = "CityWeather/query"; // dataQueryUri


    // --- WeatherDataUnit -------------------------------------------------------------------------

    public static final String UNIT_CONFIG = "UnitConfig"; // unitConfigObserverUri
    // 修改修改UnitConfig
    public static final String UNIT_CONFIG_UPDATE = "UnitConfig/insert";// unitConfigUpdateUri
    // 查询UnitConfig
    public static final String UNIT_CONFIG_QUERY = "UnitConfig/query"; // unitConfigQueryUri

    // --- SDKConfigManager ------------------------------------------------------------------------

    public static final String SDK_CONFIG = "SDKConfigManager"; // sdkConfigObserverUri
    // 修改SDKConfigManager
    public static final String SDK_CONFIG_UPDATE = "SDKConfigManager/insert";// sdkConfigUpdateUri
    // 查询SDKConfigManager
    public static final String SDK_CONFIG_QUERY = "SDKConfigManager/query"; // sdkConfigQueryUri



    /**
     * ContentProviderUriUtil 工厂类，用来配置不同包名的 ContentProviderConfig
     * 原则上，一个app只包含一个 SDKContextPrivade，建议不要在同一个app中包含所谓的多进程服务
     */
    public static class ContentProviderUriUtil{

        // 相同ContentProvider的ContentProviderConfig对象
        public static class ContentProviderConfig{

            /**
             * Built as the package name plus .SDKContentProvider, so package a.b gives
             * a.b.SDKContentProvider. onCreate registers every path under this string, and
             * resolver calls reach this provider only when its declared authority is the same
             * string.
             */
            public String mAuthority;// contentProvider中的 artthority
            public Uri mContentUri; // 下面所有的configUri 的父路径，一般用来是用来监听数据集的

            /**
             * The only field that equals and toString look at, so two configs built separately for
             * the same package compare equal.
             */
            private String mAppid;// 包名
            /**
             * Each path uri is the authority plus one of the constants above, for example
             * a.b.SDKContentProvider/CityWeather/query. Insert, update and delete notifications
             * are sent on these uris with a city id appended.
             */
            public Uri mDataQueryUri;
            public Uri mDataInsertUri;
            public Uri mDataDeleteUri;
            public Uri mDataUpdateUri;
            /**
             * Parent of the four data paths, so an observer registered here with descendant
             * notifications enabled also hears the id-suffixed insert, update and delete
             * notifications.
             */
            public Uri mDataObserverUri;

            /**
             * Besides reading settings, getContentProvider queries this uri on another app's
             * provider only to test whether that provider answers.
             */
            public Uri mUnitConfigQueryUri; // UnitConfig
            public Uri mUnitConfigUpdateUri;
            /**
             * Notified after every unit settings insert handled by this provider, whether or not
             * the change was made locally.
             */
            public Uri mUnitConfigObserverUri;
            
            public Uri mSDKConfigQueryUri; // SDKConfigManager
            public Uri mSDKConfigUpdateUri;
            /**
             * Notified after every SDK config insert handled by this provider, whether or not the
             * change was made locally.
             */
            public Uri mSDKConfigObserverUri;

            public Uri mAwakeUri; // 唤醒和需要同步到其他app的contentProvider ，用来唤醒其他app，保证各个app的数据及时共享

            /**
             * Needs only the package name to derive every uri, so building a config reads no other
             * state; reset builds a fresh one for every synced app each time it runs.
             */
            public ContentProviderConfig(String Appid){
                mAppid = Appid;
                mAuthority = mAppid + ".SDKContentProvider";
                Log.d("ContentProviderConfig", "----mAuthority---- "+mAuthority);

                mContentUri = Uri.parse("content://" + mAuthority + "/");

                // --- CityWeatherDB -----------------------------------------------------------------------
                mDataQueryUri = Uri.parse("content://" + mAuthority + "/" + DATA_QUERY);
                mDataInsertUri = Uri.parse("content://" + mAuthority + "/" + DATA_INSERT);
                mDataDeleteUri = Uri.parse("content://" + mAuthority + "/" + DATA_DELETE);
                mDataUpdateUri = Uri.parse("content://" + mAuthority + "/" + DATA_UPDATE);
                mDataObserverUri = Uri.parse("content://" + mAuthority + "/" + DATA);


                // --- WeatherDataUnit -----------------------------------------------------------------------
                mUnitConfigQueryUri = Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG_QUERY);
                mUnitConfigUpdateUri = Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG_UPDATE);
                mUnitConfigObserverUri = Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG);


                // --- SDKConfigManager -----------------------------------------------------------------------
                mSDKConfigQueryUri = Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG_QUERY);
                mSDKConfigUpdateUri = Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG_UPDATE);
                mSDKConfigObserverUri = Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG);


                mAwakeUri = Uri.parse("content://" + mAppid + AWAKE);
            }

            /**
             * Compares package names with TextUtils.equals, which also treats two null names as
             * equal.
             */
            @Override
            public boolean equals(Object o) {
                boolean result = false;
                if(o != null && o instanceof ContentProviderConfig){
                    ContentProviderConfig config = (ContentProviderConfig)o;
                    result = TextUtils.equals(config.mAppid, mAppid);
                }
                return result;
            }

            /**
             * Returns only the package name, which is what the isMainApp log line prints.
             */
            @Override
            public String toString() {
                return mAppid;
            }
        }

        /**
         * Set once in the constructor and not touched by reset, so this app's own config lasts for
         * the life of the singleton.
         */
        private ContentProviderConfig mConfig; // 自身ContentProviderConfig配置
        /**
         * Rebuilt by every reset; when the sync manager reports no main app it names this app's
         * own package.
         */
        private ContentProviderConfig mMainConfig;// 主app的contentProviderConfig配置

        /**
         * Cleared and refilled in place by reset, so the list handed out by
         * getAllContentProviderConfig is the same instance and shows later resets.
         */
        private List<ContentProviderConfig> mAllConfigs = new ArrayList<>();// 所有app的contentProviderConfig配置


        /**
         * volatile so the double-checked locking in getInstance hands other threads a fully
         * constructed object.
         */
        private static volatile ContentProviderUriUtil mInstance = null;

        private ContentProviderUriUtil(Context context){
            // The own package name comes from the sync manager's own-app info rather than from the
            // Context.
            String me = SDKContext.getSDKSyncManager().getMeSyncInfo(context).packageName;
            mConfig = new ContentProviderConfig(me);
            reset(context);
        }

        /**
         * Only the Context of the first call is used to build the singleton; later calls return
         * the cached object whatever Context they pass.
         */
        public static final ContentProviderUriUtil getInstance(Context context){
            if(mInstance == null){
                synchronized (ContentProviderUriUtil.class){
                    if(mInstance == null){
                        mInstance = new ContentProviderUriUtil(context);
                    }
                }
            }
            return mInstance;
        }

        /**
         * True only when both configs exist and name the same package. Because reset falls back to
         * this app's package when no main app is reported, an app with no main app reported counts
         * as main.
         */
        public boolean isMainApp(Context context){
            LogUtil.logText("sdk_sync", "isMainApp", mConfig.toString(), mMainConfig.toString());
            boolean result = false;
            if(mConfig != null && mMainConfig != null){
                LogUtil.logText("sdk_sync", "isMainApp result", TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid)+"");
                result = TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid);
            }else{
                LogUtil.logText("sdk_sync", "isMainApp result", "false");
            }
            return result;
        }

        public ContentProviderConfig getOwnContentProviderConfig(){
            return mConfig;
        }

        /**
         * Returns what the latest reset built, so callers fetch it again after a reset instead of
         * keeping an old reference.
         */
        public ContentProviderConfig getMainContentProviderConfig(){
            return mMainConfig;
        }

        public List<ContentProviderConfig> getAllContentProviderConfig(){
            return mAllConfigs;
        }

        /**
         * 重新刷新数据
         * 如果本app是主app，那么主app配置就是自己
         */
        public synchronized void reset(Context context){
            String mainAppid;
            // A null answer makes this app its own main, which gives getContentProvider and
            // isMainApp a main config to work with.
            SDKSyncInfo mainApp = SDKContext.getSDKSyncManager().getMainSyncInfo(context);
            if(mainApp != null){
                mainAppid = mainApp.packageName;
            }else{
                mainAppid = AppUtil.getAppPackageName(context);
            }
            mMainConfig = new ContentProviderConfig(mainAppid);
            
            // One config per package the sync manager lists, in its order; a null or empty list
            // leaves mAllConfigs empty, and awakeOther then queries nothing.
            List<SDKSyncInfo> appids = SDKContext.getSDKSyncManager().getAllSyncInfo(context);
            mAllConfigs.clear();
            if(appids != null && appids.size() != 0){
                for(SDKSyncInfo appid : appids){
                    ContentProviderConfig config = new ContentProviderConfig(appid.packageName);
                    mAllConfigs.add(config);
                }
            }
        }
    }

    /**
     * Holds no state; its constructor ignores the Context, so a fresh instance per call, as
     * awakeOtherApp makes, behaves like a shared one. Every public method resolves its target
     * provider again on each call.
     */
    public static class ContentProviderHelper {

        public ContentProviderHelper(Context context){
        }

        /**
         * Queries the awake uri of every synced app only so Android starts the process hosting it;
         * the returned cursors are not read. If the list holds this app's own package, it queries
         * itself as well.
         */
        private void awakeOther(Context context){
            List<ContentProviderUriUtil.ContentProviderConfig> mConfigs = ContentProviderUriUtil.getInstance(context).getAllContentProviderConfig();
            for(ContentProviderUriUtil.ContentProviderConfig config : mConfigs){
                ContentResolver resolver = context.getContentResolver();
                resolver.query(config.mAwakeUri, null, null, null, null);
            }
        }


        /**
         * 加入城市，返回城市的数据
         * 如果途中产生异常，就会返回null
         * 1、数据库中加入数据
         * 2、通知其去更新
         * 3、并唤醒其他app同步数据
         *
         * @param context
         * @param cityWeather
         * @param updateWeather 加入后是否更新天气
         * @return
         */
        public CityWeather addCityWeather(Context context, CityWeather cityWeather, boolean updateWeather){
            CityWeather result = null;
            if(cityWeather != null){
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // CityWeatherMiddleware converts the object into the column values the storage
                // expects; updateCityWeather uses the same conversion, so both paths write the
                // same column forms.
                CityWeatherMiddleware cityWeatherM = new CityWeatherMiddleware(context, cityWeather);

                // The placeholder id is sent because the storage assigns the real id; the provider
                // returns it appended to the insert uri.
                contentValues.put("cityid", CityData.NOINIT_CITYID);
                contentValues.put("citydata", cityWeatherM.cityData);
                contentValues.put("weatherdata", cityWeatherM.weatherData);
                contentValues.put("iscurrent", cityWeatherM.isCurrent);
                // The provider checks this key to decide whether to also notify on the update uri
                // with the new id.
                contentValues.put("updateweather", updateWeather);// 加入后强制更新城市天气信息
                try{
                    // Goes to the main app's provider when it answers, otherwise to this app's
                    // own. Example: the provider returns
                    // a.b.SDKContentProvider/CityWeather/insert/7, parseId gives 7, and the city
                    // is fetched again by id 7 so the caller gets the stored form.
                    Uri insertResult = resolver.insert(getContentProvider(context, true).mDataInsertUri, contentValues);
                    if(insertResult != null){
                        // parseId gives -1 when the uri has no last segment, which the check below
                        // turns into a null result; the long id is narrowed to int.
                        int cityID = (int)ContentUris.parseId(insertResult);
                        if(cityID >= 0){
                            result = findCityWeatherByCityID(context, cityID);
                        }
                    }
                }catch (IllegalArgumentException e){
                    // Only IllegalArgumentException is caught, the type the provider throws for an
                    // unmatched uri; the method then returns null.
                    e.printStackTrace();
                }
            }
            return result;
        }


        /**
         * 更新 CityWeather 对应的数据库中的数据
         * 更新后按返回的 id 再查一遍数据，然后返回
         * 如果途中产生异常，就会返回null
         * 1、更新数据库数据
         * 2、通知其去更新
         * 3、并唤醒其他app同步数据
         *
         * @param context
         * @param cityWeather
         * @param updateCity
         * @param updateWeather
         * @param updateCurrent
         * @return
         */
        public CityWeather updateCityWeather(Context context, CityWeather cityWeather, boolean updateCity, boolean updateWeather, boolean updateCurrent){
            CityWeather result = null;
            if(cityWeather != null){
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                CityWeatherMiddleware cityWeatherM = new CityWeatherMiddleware(context, cityWeather);

                // The real city id goes both into the values and into the selection argument; the
                // provider parses selectionArgs[0] back into the id it returns.
                contentValues.put("cityid", cityWeatherM.cityId);
                contentValues.put("citydata", cityWeatherM.cityData);
                contentValues.put("weatherdata", cityWeatherM.weatherData);
                contentValues.put("iscurrent", cityWeatherM.isCurrent);
                // The provider reads these flags to pick the sign of the id in its change
                // notification; updateCity or updateCurrent make it negative.
                contentValues.put("updatecity", updateCity);
                contentValues.put("updateweather", updateWeather);
                contentValues.put("updatecurrent", updateCurrent);
                try{
                    int updateResult = resolver.update(getContentProvider(context, true).mDataUpdateUri,
                            contentValues,
                            "cityid= ? ",
                            new String[]{cityWeatherM.cityId + ""});
                    // The provider returns the parsed city id when a row changed, -2 when rows
                    // changed but no id could be parsed, and -1 otherwise, so only a real id leads
                    // to the re-read. Example: updating city 12 returns 12 and
                    // findCityWeatherByCityID(12) fetches the new row.
                    if(updateResult >=0){
                        result = findCityWeatherByCityID(context, updateResult);
                    }
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * 删除 CityWeather 对应的数据，如果database中没有该内容，保持不变
         * 返回按被删除的 cityId 重新查询到的数据
         * @param context
         * @param cityWeather
         * @return
         */
        public CityWeather deleteCityWeather(Context context, CityWeather cityWeather){
            // The provider returns the city id from the selection argument when a row was removed
            // and -1 when none was; a removed id is looked up again, so the result shows whatever
            // the store still holds for it.
            CityWeather result = null;
            ContentResolver resolver = context.getContentResolver();
            try{
                int deleteReuslt = resolver.delete(getContentProvider(context, true).mDataDeleteUri,
                        "cityid = ? ",
                        new String[]{cityWeather.cityId + ""});
                if(deleteReuslt >= 0){
                    result = findCityWeatherByCityID(context, deleteReuslt);
                }

            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            return result;
        }


        /**
         * 查询并返回当前数据库中 isCurrent 为true 的数据
         * 如果没有就返回 null
         * @return
         */
        public CityWeather findCurrentCityWeather(Context context){
            // Takes the first row whose iscurrent column holds the current marker; if several rows
            // are marked, query order decides which one comes back.
            List<CityWeather> list = findAllCityWeathers(context, true);
            return (list == null || list.size() <= 0) ? null : list.get(0);
        }

        /**
         * 设置当前的 cityWeather isCurrent = true
         * 如果 cityWeather 为 null 或已经是当前城市，返回 false ，否则返回 true
         * @param context
         * @param cityWeather
         * @return
         */
        public boolean setCurrentCityWeather(Context context, CityWeather cityWeather){
            boolean result = false;
            if(cityWeather != null){
                // Walks the rows marked current in query order: each one not equal to cityWeather
                // is cleared and written back with updateCity and updateCurrent set, and meeting
                // cityWeather itself returns false at once. Example: current rows [A] with target
                // B clears A, then marks B and returns true; target A returns false.
                List<CityWeather> cityWeathers = findAllCityWeathers(context, true);
                if(cityWeathers != null && cityWeathers.size() >= 0){
                    for(CityWeather currentCityWeather : cityWeathers){
                        if(!cityWeather.equals(currentCityWeather)){
                            currentCityWeather.isCurrent = false;
                            updateCityWeather(context, currentCityWeather, true, false, true);
                        }else{
                            return result;
                        }
                    }
                }
                // 原isCurrent=true的数据中没有cityWeather，就强制设置cityWeather的isCurrent=true
                cityWeather.isCurrent = true;
                // Written with updateCity and updateCurrent true, so the provider notifies with a
                // negated id, marking a current-city change.
                updateCityWeather(context, cityWeather, true, false, true);
                result = true;
            }
            return result;
        }



        /**
         * 查询并返回 cityId =0 的数据，如果没有就返回一个new CityWeather(null)
         * @return
         */
        public CityWeather findLocationCityWeather(Context context){
            // Never returns null: a missing location row becomes a CityWeather built from null, so
            // callers test its contents rather than the reference.
            CityWeather cityWeather = findCityWeatherByCityID(context, CityData.LOACTION_CITYID);
            if(cityWeather == null){
                cityWeather = new CityWeather(null);
            }
            return cityWeather;
        }

        /**
         * 查询并返回 cityId == cityID 的数据，如果没有就返回 null
         * @param cityID
         * @return
         */
        public CityWeather findCityWeatherByCityID(Context context, int cityID){
            // Only the first match is used; a negative cityID would drop the filter and return the
            // first of all rows.
            List<CityWeather> list = findAllCityWeathers(context, cityID);
            return (list != null && list.size() > 0) ? list.get(0) : null;
        }



        /**
         * 查询所有数据
         * @return
         */
        public List<CityWeather> findAllCityWeathers(Context context){
            // -1 makes the overload below send no selection, which returns every row.
            return findAllCityWeathers(context, -1);
        }



        /**
         * 如果 cityId 不小于0， 就是查询cityId 对应的数据
         * 否则查询数据库中所有数据
         * @param context
         * @param cityID
         * @return
         */
        private List<CityWeather> findAllCityWeathers(Context context, int cityID){
            String selection = null;
            String[] selectionArgs = null;
            // Ids from 0 upward filter on the cityid column; any negative id queries the whole
            // table.
            if (cityID >=0){
                selection = "cityid= ? ";
                selectionArgs = new String[]{cityID + ""};
            }
            return findAllCityWeathersByKeyValue(context, selection, selectionArgs);
        }

        /**
         * 查询所有的当前数据
         * @param context
         * @param current 是否是当前
         * @return
         */
        private List<CityWeather> findAllCityWeathers(Context context, boolean current){
            // Compares against the middleware's stored marker values rather than a boolean
            // literal, so the match follows however the storage encodes the flag.
            return findAllCityWeathersByKeyValue(context,
                    "iscurrent= ? ",
                    new String[]{"" + (current ? CityWeatherMiddleware.DB_VALUE_IS_CURRENT : CityWeatherMiddleware.DB_VALUE_NOT_CURRENT)});
        }


        /**
         * 按条件查询数据
         * @param context
         * @param selection
         * @param selectionArgs
         * @return
         */
        private List<CityWeather> findAllCityWeathersByKeyValue(Context context,@Nullable String selection,@Nullable String[] selectionArgs){
            // Reads go to the main app's provider when its probe in getContentProvider answers,
            // otherwise straight to this app's own.
            ContentProviderUriUtil.ContentProviderConfig contentProvider = getContentProvider(context, true);
            Uri uri = contentProvider.mDataQueryUri;
            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
            if(cursor == null){
                // Covers a null cursor from the chosen provider by asking this app's own provider
                // once more.
                uri = ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig().mDataQueryUri;
                cursor = resolver.query(uri, null, selection, selectionArgs, null);
            }
            // Receives the cursor as is, null included, when both queries come back null.
            return CityWeatherDB.getInstance(context).cursor2List(context, cursor);
        }






        /**
         * 更新 UnitConfig 中的数据
         * 数据库中有数据，那么就是修改自己，没有数据，就是插入新的
         * @param context
         * @param data
         * @param selfInsertOrUpdate  是否是自己更新（insert、update）这不是绝对的，同步数据也算自己更新，表示这个更新导致本app数据发生更新
         */
        public void updateUnitConfig(Context context, WeatherDataUnit data, boolean selfInsertOrUpdate){
            // A self change goes to this app's own provider, which then neither wakes other apps
            // nor broadcasts. A non-self change goes to the main app's provider, whose insert sees
            // IS_SELF false and there wakes every synced app, broadcasts and refreshes the unit
            // manager.
            ContentProviderUriUtil.ContentProviderConfig contentProvider = getContentProvider(context, !selfInsertOrUpdate);
            Uri uri = contentProvider.mUnitConfigUpdateUri;
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24, data.getClock());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE, data.getDistance());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_PREC, data.getPrec());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_PRES, data.getPres());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_SPEED, data.getSpeed());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_TEMP, data.getTemp());
            contentValues.put(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME, data.getUpdateTime());
            // The provider's insert branch unboxes this with getAsBoolean and no default, so it
            // has to be present in every unit or SDK config insert.
            contentValues.put(WeatherDataUnit.IS_SELF, selfInsertOrUpdate);
            // Always an insert, even for an existing row: the provider's branch calls
            // saveOrUpdate, so the same uri both creates and changes the settings.
            resolver.insert(uri, contentValues);
        }

        /**
         * Reads only the first row from the main app's provider, or this app's own when the main
         * one does not answer. With no row or a null cursor, a default WeatherDataUnit is
         * returned, never null.
         */
        public WeatherDataUnit getUnitConfig(Context context){
            Uri uri = getContentProvider(context, true).mUnitConfigQueryUri;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null,  null, null, null);
            WeatherDataUnit unitConfig = new WeatherDataUnit();
            if(cursor != null && cursor.moveToFirst()){
                unitConfig.setSpeed(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_SPEED)));
                unitConfig.setTemp(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_TEMP)));
                unitConfig.setDistance(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE)));
                unitConfig.setPres(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PRES)));
                unitConfig.setPrec(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PREC)));
                unitConfig.setClock(cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24)));
                unitConfig.setUpdateTime(cursor.getLong(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME)));
            }
            // Closed once the first row is copied, since the values live on in unitConfig.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            return unitConfig;
        }


        /**
         * 更新 SDKConfigManager 中的数据
         * 数据库中有数据，那么就是修改自己，没有数据，就是插入新的
         * @param context
         * @param sdkconfig
         * @param selfInsertOrUpdate  是否是自己更新（insert、update）这不是绝对的，同步数据也算自己更新，表示这个更新导致本app数据发生更新
         */
        public void updateSDKConfig(Context context, SDKConfigUnit sdkconfig,  boolean selfInsertOrUpdate){
            // Same routing as updateUnitConfig: the flag picks own versus main provider and also
            // tells the receiving provider whether to spread the change to the group.
            ContentProviderUriUtil.ContentProviderConfig contentProvider = getContentProvider(context, !selfInsertOrUpdate);
            Uri uri = contentProvider.mSDKConfigUpdateUri;
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME, sdkconfig.getAutoLocationTime());
            contentValues.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME, sdkconfig.getUpdateWeatherTime());
            contentValues.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME, sdkconfig.getUpdateTime());
            // Uses WeatherDataUnit.IS_SELF as the key because the provider's SDK config branch
            // reads that same key; both settings branches share it.
            contentValues.put(WeatherDataUnit.IS_SELF, selfInsertOrUpdate);
            resolver.insert(uri, contentValues);
        }

        /**
         * Like getUnitConfig: first row only, and a default SDKConfigUnit when nothing comes back.
         */
        public SDKConfigUnit getSDKConfig(Context context){
            Uri uri = getContentProvider(context, true).mSDKConfigQueryUri;
            Log.d("ContentProviderHelper", "------uri---- "+uri.toString());
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null,  null, null, null);
            SDKConfigUnit unitConfig = new SDKConfigUnit();
            if(cursor != null && cursor.moveToFirst()){
                unitConfig.setAutoLocationTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME)));
                unitConfig.setUpdateWeatherTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME)));
                unitConfig.setUpdateTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME)));
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            return unitConfig;
        }

        
        /**
         * 返回一个ContentProviderConfig 对象用来更新数据库中的内容
         * @param context
         * @param updateByMain
         * @return
         */
        private ContentProviderUriUtil.ContentProviderConfig getContentProvider(Context context, boolean updateByMain){
            // With updateByMain false, the own config is returned with no probing. Otherwise the
            // main config is probed by querying its unit settings uri. A null cursor, as when the
            // resolver cannot reach that provider or its database is closed, leads to
            // SDKContext.resetMainApp and one more probe of the main config. A second null falls
            // back to this app's own config, so there are at most two probes per call.
            ContentProviderUriUtil.ContentProviderConfig contentProvider = null;
            if(!updateByMain){
                // 通过本app更新数据库
                contentProvider = ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig();
            }else{
                // 通过主app更新数据库，主app不可用时退回到本app
                contentProvider = ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig();
                // The probe's cursor is never read, only tested for null and closed below.
                Cursor cursor = context.getContentResolver().query(contentProvider.mUnitConfigQueryUri, null, null, null, null);
                if(cursor == null){
                    // 重新确定主app后再试一次
                    SDKContext.resetMainApp();
                    // Read again from the singleton so that a main config rebuilt during the reset
                    // is the one probed.
                    contentProvider = ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig();
                    cursor = context.getContentResolver().query(contentProvider.mUnitConfigQueryUri, null, null, null, null);
                    if(cursor == null){
                        contentProvider = ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig();
                    }
                }
                // Only one probe cursor can be non-null here, because a null first cursor is
                // replaced by the retry's result.
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }

            }
            return contentProvider;
        }
    }





    /**
     * This app's own config, set in onCreate. Every change notification this provider sends uses
     * its uris, so observers hear changes on this app's authority even when the write came from
     * another app.
     */
    private ContentProviderUriUtil.ContentProviderConfig mConfig = null; // 当前配置

    /**
     * Maps paths under this app's own authority to the codes below; any other authority or path
     * gives NO_MATCH and reaches a default branch that throws.
     */
    private UriMatcher URI_MATCHER;

    /**
     * Codes returned by URI_MATCHER. Each operation's switch handles only its own codes and throws
     * IllegalArgumentException for the rest, for example a query uri passed to insert.
     */
    private final int CITY_WEATHER_INSERT_CODE = 0;
    private final int CITY_WEATHER_DELETE_CODE = 1;
    private final int CITY_WEATHER_UPDATE_CODE = 2;
    private final int CITY_WEATHER_QUERY_CODE = 3;
    private final int UNIT_CONFIG_QUERY_CODE = 4;
    private final int UNIT_CONFIG_INSERT_CODE = 5;
    private final int SDK_CONFIG_QUERY_CODE = 6;
    private final int SDK_CONFIG_INSERT_CODE = 7;
    private final int CITY_WEATHER_DELETE_CODE_OLD = 9;



    /**
     * The raw queries read tables named by these simple class names, WeatherDataUnit and
     * SDKConfigUnit, so renaming those classes changes which table is read.
     */
    private final String DATA_TAB_NAME = CityWeather.class.getSimpleName(); // CityWeather
    private final String UNIT_TAB_NAME = WeatherDataUnit.class.getSimpleName();
    private final String SDK_TAB_NAME = SDKConfigUnit.class.getSimpleName();

    /**
     * Taken from LitePal in the constructor, which runs before onCreate; the unit and SDK query
     * branches check isOpen before using it.
     */
    SQLiteDatabase db;
    public SDKContentProvider() {
        db = LitePal.getDatabase();
    }

    /**
     * Builds the matcher from this app's own config, fetched with the SDKContext context rather
     * than getContext(), then lets the city weather storage set itself up before any request
     * arrives.
     */
    @Override
    public boolean onCreate() {
        mConfig = ContentProviderUriUtil.getInstance(SDKContext.getContext()).getOwnContentProviderConfig();
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // --- CityWeatherDB -----------------------------------------------------------------------
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_INSERT, CITY_WEATHER_INSERT_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE, CITY_WEATHER_DELETE_CODE);
        // Registered with CITY_WEATHER_DELETE_CODE, so the old path is handled exactly like the
        // new one.
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE_OLD, CITY_WEATHER_DELETE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_UPDATE, CITY_WEATHER_UPDATE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_QUERY, CITY_WEATHER_QUERY_CODE);



        // --- WeatherDataUnit -----------------------------------------------------------------------
        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_QUERY, UNIT_CONFIG_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_UPDATE, UNIT_CONFIG_INSERT_CODE);
        
        
        // --- SDKConfigManager -----------------------------------------------------------------------
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_QUERY, SDK_CONFIG_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_UPDATE, SDK_CONFIG_INSERT_CODE);

        SDKContext.getSDKCityWeatherStorage().onCreate(SDKContext.getContext());

        return false;
    }

    /**
     * City weather reads go through the storage interface. The unit and SDK branches read LitePal
     * tables directly and return null when the database is closed, which getContentProvider treats
     * like an unreachable provider.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sync info is looked up only for this log line.
        String appid = SDKContext.getSDKSyncManager().getMeSyncInfo(getContext()).toString();
        Log.d("SDKContentProvider", "------APP_id---- "+appid);
        switch (URI_MATCHER.match(uri)){
            // --- CityWeatherDB -----------------------------------------------------------------------
            case CITY_WEATHER_QUERY_CODE:
                IDataSql<CityWeather> sdkCityWeatherStorage = SDKContext.getSDKCityWeatherStorage();
                // groupBy and having are passed as null, so grouping is not available through this
                // provider.
                Cursor cursor = sdkCityWeatherStorage.query(projection, selection, selectionArgs, null, null, sortOrder);
                return cursor;



            // --- WeatherDataUnit -----------------------------------------------------------------------
            case UNIT_CONFIG_QUERY_CODE:
                if(db.isOpen()){
                    return db.query(UNIT_TAB_NAME, projection, selection, selectionArgs,
                            null, null, sortOrder);
                }
                break;


            // --- SDKConfigManager -----------------------------------------------------------------------
            case SDK_CONFIG_QUERY_CODE:
                if(db.isOpen()){
                    return db.query(SDK_TAB_NAME, projection, selection, selectionArgs,
                            null, null, sortOrder);
                }
                break;



            // An unmatched uri throws IllegalArgumentException instead of returning null.
            default:
                throw new IllegalArgumentException("uri不匹配" + uri);
        }
        return null;
    }

    /**
     * Only the city query path reports a directory type; every other path, unmatched ones
     * included, reports a single-item type, for example
     * vnd.android.cursor.item/vnd.a.b.SDKContentProvider.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)){
            case CITY_WEATHER_QUERY_CODE: // query换成返回cursor
                type = "vnd.android.cursor.dir/vnd." + mConfig.mAuthority;
                break;
            default:
                type = "vnd.android.cursor.item/vnd." + mConfig.mAuthority;
                break;
        }

        return type;
    }





    /**
     * Each branch saves, notifies on this app's own uris and then decides whether to spread the
     * change: city rows spread when this provider belongs to the main app, and settings spread
     * when IS_SELF is false.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("SDKContext", "insert:"+uri);

        Uri result;
        switch (URI_MATCHER.match(uri)){

            // --- CityWeatherDB -----------------------------------------------------------------------
            case CITY_WEATHER_INSERT_CODE:
                IDataSql<CityWeather> sdkCityWeatherStorage = SDKContext.getSDKCityWeatherStorage();
                // The storage returns the saved object; its cityId is the new id used in both
                // notifications and in the returned uri, for example 7 gives
                // a.b.SDKContentProvider/CityWeather/insert/7.
                CityWeather cityWeather = sdkCityWeatherStorage.insert(getContext(), values);

                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataInsertUri,cityWeather.cityId), null);

                // Sent only when the client set updateweather true, so observers of the update
                // path also hear about the new city.
                if(values.containsKey("updateweather") && values.getAsBoolean("updateweather")){
                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataUpdateUri,cityWeather.cityId), null);
                }


                // Only the main app's provider spreads city changes, so a write handled by another
                // app's provider stays local to that app.
                if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                    // 主app数据库有更新，就要更新其它app
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "insert sync");
                    awakeOtherApp(getContext());// 唤醒其他app
                    // The broadcast carries the group id and also reaches stopped packages; see
                    // getSyncIntent.
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                }


                // The client reads the id back from this uri with ContentUris.parseId.
                result = ContentUris.withAppendedId(uri, cityWeather.cityId);
                break;


            // --- WeatherDataUnit -----------------------------------------------------------------------
            case UNIT_CONFIG_INSERT_CODE:
                WeatherDataUnit unitConfig = new WeatherDataUnit();
                unitConfig.setSpeed(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_SPEED));
                unitConfig.setClock(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24));
                unitConfig.setDistance(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE));
                unitConfig.setPrec(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PREC));
                unitConfig.setPres(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PRES));
                unitConfig.setTemp(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_TEMP));
                unitConfig.setUpdateTime(values.getAsLong(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME));
                // LitePal's saveOrUpdate on the model; its result is only logged, and the
                // notification and sync below run even when it returned false.
                boolean update = unitConfig.saveOrUpdate();
                Log.d("SDKContext", "result:"+update);

                getContext().getContentResolver().notifyChange(mConfig.mUnitConfigObserverUri, null);


                // Read with no default, which is why the client helpers always send IS_SELF.
                boolean isSelfUnit = values.getAsBoolean(WeatherDataUnit.IS_SELF);
                if(!isSelfUnit){
                    // 如果不是自己更新数据，就要唤醒其他app同步
                    awakeOtherApp(getContext());// 唤醒其他app
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.WeatherUnit"));

                    // isSelfUnit==false，表示这个操作不是来自本app
                    // Unit数据被更改了，通知提醒数据的变化给用户
                    WeatherDataUnitManager.getInstance().refreshWeatherUnit();
                }


                // The settings have no per-row id, so 0 is appended as a fixed id.
                result = ContentUris.withAppendedId(uri,0);
                break;



            // --- SDKConfigManager -----------------------------------------------------------------------
            case SDK_CONFIG_INSERT_CODE:
                SDKConfigUnit sdkConfigUnit = new SDKConfigUnit();
                sdkConfigUnit.setAutoLocationTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME));
                sdkConfigUnit.setUpdateWeatherTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME));
                sdkConfigUnit.setUpdateTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME));
                Log.d("SDKContext", "save time:"+sdkConfigUnit.getUpdateTime());
                boolean savesdkConfigUnit = sdkConfigUnit.saveOrUpdate();
                Log.d("SDKContext", "result:"+savesdkConfigUnit);

                getContext().getContentResolver().notifyChange(mConfig.mSDKConfigObserverUri, null);


                // Same IS_SELF key and same rule as the unit branch: a non-self change wakes the
                // group, broadcasts and refreshes SDKConfigManager in this process.
                boolean isSelfSDK = values.getAsBoolean(WeatherDataUnit.IS_SELF);
                if(!isSelfSDK){
                    // 如果不是自己更新数据，就要唤醒其他app同步
                    awakeOtherApp(getContext());// 唤醒其他app
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.SDKConfigManager"));

                    // isSelfSDK==false，表示这个操作不是来自本app
                    // SDKConfig数据被更改了，通知提醒数据的变化给用户
                    SDKConfigManager.getInstance().refreshSDKConfigUnit();
                }

                result = ContentUris.withAppendedId(uri,0);
                break;


            default:
                throw new IllegalArgumentException("uri不匹配" + uri);
        }

        return result;
    }

    /**
     * The storage's delete returns a row count, and the deleted city id is recovered from
     * selectionArgs[0]. Example: args {"12"} with one row removed notifies
     * a.b.SDKContentProvider/CityWeather/delete/12 and returns 12. With nothing removed, no delete
     * notification is sent and -1 is returned.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("SDKContext", "deleteCityWeather:"+uri);

        int result = 0;
        switch (URI_MATCHER.match(uri)){
            // --- CityWeatherDB -----------------------------------------------------------------------
            case CITY_WEATHER_DELETE_CODE:
            case CITY_WEATHER_DELETE_CODE_OLD:
                IDataSql<CityWeather> sdkCityWeatherStorage = SDKContext.getSDKCityWeatherStorage();
                result = sdkCityWeatherStorage.delete(getContext(), selection, selectionArgs);

                int deleteId = -1;
                if(result > 0){
                    if(selectionArgs != null && selectionArgs.length > 0){
                        try{
                            String idString = selectionArgs[0];
                            // A missing or non-numeric argument leaves deleteId at -1, so the
                            // notification then carries -1 as its id.
                            deleteId = Integer.parseInt(idString);
                        }catch (Exception e){

                        }
                    }

                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataDeleteUri,deleteId), null);
                }

                // Unlike the notification, this runs whether or not a row was removed.
                if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                    // 主app数据库有更新，就要更新其它app
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "delete sync");
                    awakeOtherApp(getContext());// 唤醒其他app
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                }


                // The row count is replaced by the id, so callers never receive a count from this
                // method.
                result = deleteId;
                break;

            // --- WeatherDataUnit -----------------------------------------------------------------------

            // WeatherDataUnit 不能删除

            // --- SDKConfigManager -----------------------------------------------------------------------

            // SDKConfigUnit 不能删除

            default:
                throw new IllegalArgumentException("uri不匹配" + uri);
        }

        return  result;
    }


    /**
     * Like delete, the return value is the city id taken from selectionArgs[0] rather than the
     * storage's count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("SDKContext", "update:"+uri);

        int result = 0;
        switch (URI_MATCHER.match(uri)){
            // --- CityWeatherDB -----------------------------------------------------------------------
            case CITY_WEATHER_UPDATE_CODE:
                boolean updateWeather= false;
                // Each flag counts only when present and true, so a client that omits all three
                // gets a notification with the plain id.
                if(values.containsKey("updateweather") && values.getAsBoolean("updateweather")){
                    updateWeather = true;
                }

                boolean updateCity= false;
                if(values.containsKey("updatecity") && values.getAsBoolean("updatecity")){
                    updateCity = true;
                }

                boolean updateCurrent= false;
                if(values.containsKey("updatecurrent") && values.getAsBoolean("updatecurrent")){
                    updateCurrent = true;
                }

                IDataSql<CityWeather> sdkCityWeatherStorage = SDKContext.getSDKCityWeatherStorage();
                result = sdkCityWeatherStorage.update(getContext(), values, selection, selectionArgs);

                // -1 when no row matched, so the helper finds no city for it.
                int updateId = -1;
                if(result > 0){
                    // -2 marks rows that changed without a parsable id; the client helper re-reads
                    // only for 0 or more, so it skips this case too.
                    updateId = -2;
                    if(selectionArgs != null && selectionArgs.length > 0){
                        try{
                            String idString = selectionArgs[0];
                            updateId = Integer.parseInt(idString);
                        }catch (Exception e){

                        }
                    }

                    // 更新城市或当前城市时，通知的 id 取负值（0 对应 -1）
                    int notifyId = updateId;
                    // Example: id 12 with updateCity gives notification id -12, and id 12 with
                    // only updateWeather gives 12. Id 0 with updateCurrent gives -1, since 0 has
                    // no negative.
                    if(updateCity || updateCurrent){
                        if(updateId == 0){
                            notifyId = -1;
                        }else{
                            notifyId = -updateId;
                        }
                    }else if(updateWeather){
                    }

                    // Sent only when rows changed; unlike in delete, the main-app sync below is
                    // inside this check as well.
                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataUpdateUri,notifyId), null);

                    if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                        // 主app数据库有更新，就要更新其它app
                        LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "update sync");
                        awakeOtherApp(getContext());// 唤醒其他app
                        getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                    }
                }


                result = updateId;
                break;

            // --- WeatherDataUnit -----------------------------------------------------------------------

            // WeatherDataUnit 不能修改，必须直接对应源数据

            // --- SDKConfigManager -----------------------------------------------------------------------

            // SDKConfigUnit 不能修改，必须直接对应源数据

            default:
                throw new IllegalArgumentException("uri不匹配" + uri);
        }

        return result;
    }




    /**
     * 唤醒其他app，保持同步数据
     */
    private void awakeOtherApp(Context context) {
        // A stateless helper is built just to reuse its awakeOther loop over every synced app's
        // awake uri.
        ContentProviderHelper helper = new ContentProviderHelper(context);
        helper.awakeOther(context);
    }

    /**
     * Builds a broadcast with the given action and the sync manager's group id as the groupId
     * extra. setFlags replaces all flags with FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in apps
     * not started since install or since a force stop also get it.
     */
    public Intent getSyncIntent(String ACTION){
        Intent intent = new Intent(ACTION);

        LogUtil.log(getContext(), SDKContentProvider.class, "getSyncIntent", "FLAG_INCLUDE_STOPPED_PACKAGES");

        String groupId = SDKContext.getSDKSyncManager().getGroupId(getContext());
        intent.putExtra("groupId", groupId);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        return intent;
    }


}
