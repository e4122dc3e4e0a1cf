/*
 * Gives app code one shared entry point for the city list and each city's weather, with all reads
 * and writes going through a content provider via ContentProviderHelper. Each operation has a
 * blocking *Sync form and a callback form that runs the blocking form on a ThreadPoolManager
 * thread and posts the outcome to the UI thread through SDKContext. Most entry points first call
 * tryMigrateData, which copies cities from an older shared-preferences store into the provider
 * until a stored flag marks that done. A ContentObserver on the main provider turns insert, delete
 * and update uris into notifyChange calls. Those calls reload the whole list and pass it to every
 * registered CityWeatherObserver.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.renrafen.lib.tools.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.weatherdata.core.SDKContentProvider.ContentProviderHelper;
import com.renrafen.lib.weatherdata.core.SDKContentProvider.ContentProviderUriUtil;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.tool.AddressUtil;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;
import com.amberweather.location.AmberLocation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads, adds, deletes and updates city weathers through the content provider
 * and notifies registered observers of changes.
 */
public class CityWeatherManager {

    /**
     * dataType values passed to notifyChange and on to observers: a change to the city records
     * versus a change to their weather.
     */
    public static final int DATA_TYPE_CITY = 1;
    public static final int DATA_TYPE_WEATHER = 2;
    /**
     * opType values; the content observer maps insert, delete and update uris onto these three.
     */
    public static final int OP_TYPE_ADD = 1;
    public static final int OP_TYPE_DELETE = 2;
    public static final int OP_TYPE_UPDAYE = 3;

    /**
     * Read outside the lock in getInstance, so it is volatile to make a fully built instance
     * visible to threads that skip the synchronized block.
     */
    private volatile static CityWeatherManager mInstance;

    /**
     * Double-checked locking: only callers that see null enter the lock, and the second test
     * inside keeps a single instance even when two threads pass the first test together.
     */
    public static final CityWeatherManager getInstance() {
        if (mInstance == null) {
            synchronized (CityWeatherManager.class) {
                if (mInstance == null) {
                    mInstance = new CityWeatherManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * In-memory copy of the migration flag; once true, tryMigrateData returns without reading
     * shared preferences.
     */
    private boolean isMigrated = false;
    /**
     * Guards isMigrated and mOldDataDB so two threads cannot both run the migration.
     */
    private Object MIGRATED_LOCK = new Object();
    /**
     * Set to null once migration is known to be done; isMigrated is tested first, so later
     * tryMigrateData calls never reach it.
     */
    private OldDataDB mOldDataDB;
    /**
     * Field initializers, including mContentObserver and its Handler, run before this body, so the
     * observer exists when resetMianApp registers it. Android's no-argument Handler binds to the
     * Looper of the constructing thread, so the first getInstance call decides which thread
     * receives provider change callbacks.
     */
    private CityWeatherManager() {
        // false because nothing is registered yet; true would unregister first.
        resetMianApp(false);
        mOldDataDB = new OldDataDB(SDKContext.getContext());
    }

    /**
     * Returns the helper's answer; a null argument still runs migration before returning false.
     */
    public final boolean setCurrentCityWeatherSync(final CityWeather cityWeather) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeather == null) {
            return false;
        }
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.setCurrentCityWeather(SDKContext.getContext(), cityWeather);
    }

    public final void setCurrentCityWeather(final CityWeather cityWeather,
            final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(
            new Runnable() {
                @Override
                public void run() {

                    // The result code comes from this write, while the object handed back is read
                    // again. The callback therefore sees what the provider now treats as current,
                    // not the argument.
                    final boolean resultB = setCurrentCityWeatherSync(cityWeather);
                    if (result != null) {
                        final CityWeather currentCityWeather = getCurrentCityWeatherSync();
                        SDKContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.onResult(SDKContext.getContext(),
                                        resultB ? IResultCode.RESULT_CODE_SUC : IResultCode.RESULT_CODE_ERROR_UNKNOWN,
                                        currentCityWeather, null
                                );
                            }
                        });
                    }
                }
            }
        );
    }

    public final CityWeather getCurrentCityWeatherSync() {
        tryMigrateData(SDKContext.getContext());
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.findCurrentCityWeather(SDKContext.getContext());
    }

    /**
     * Without a callback nothing is scheduled, because the callback is this lookup's only output.
     */
    public final void getCurrentCityWeather(final IDataResult<CityWeather> iDataResult) {
        if (iDataResult != null) {
            ThreadPoolManager.runThread(new Runnable() {
                @Override
                public void run() {
                    final CityWeather cityWeather = getCurrentCityWeatherSync();
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null lookup maps to RESULT_CODE_ERROR_UNKNOWN; the callback always
                            // runs on the UI thread.
                            iDataResult.onResult(SDKContext.getContext(),
                                    cityWeather == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    cityWeather, null);
                        }
                    });
                }
            });
        }
    }

    public final CityWeather getLocationCityWeatherSync() {
        tryMigrateData(SDKContext.getContext());
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.findLocationCityWeather(SDKContext.getContext());
    }

    /**
     * Same pattern as getCurrentCityWeather, but reads the auto-location city instead of the
     * current one.
     */
    public final void getLocationCityWeather(final IDataResult<CityWeather> iDataResult) {
        if (iDataResult != null) {
            ThreadPoolManager.runThread(new Runnable() {
                @Override
                public void run() {
                    final CityWeather cityWeather = getLocationCityWeatherSync();
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),
                                    cityWeather == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    cityWeather, null);
                        }
                    });
                }
            });
        }
    }

    public final List<CityWeather> getAllCityWeathersSync() {
        tryMigrateData(SDKContext.getContext());
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.findAllCityWeathers(SDKContext.getContext());
    }

    /**
     * An empty list is reported as RESULT_CODE_ERROR_UNKNOWN just like null, though the empty list
     * itself is still passed along.
     */
    public final void getAllCityWeathers(final IDataResult<List<CityWeather>> iDataResult) {
        if (iDataResult != null) {
            ThreadPoolManager.runThread(new Runnable() {
                @Override
                public void run() {
                    final List<CityWeather> lists = getAllCityWeathersSync();
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),
                                    (lists == null || lists.isEmpty()) ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    lists, null);
                        }
                    });
                }
            });
        }
    }

    public final CityWeather getCityWeathersByIdSync(int cityID) {
        tryMigrateData(SDKContext.getContext());
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.findCityWeatherByCityID(SDKContext.getContext(), cityID);
    }

    public final void getCityWeathersById(final int cityID, final IDataResult<CityWeather> iDataResult) {
        if (iDataResult != null) {
            ThreadPoolManager.runThread(new Runnable() {
                @Override
                public void run() {
                    final CityWeather cityWeather = getCityWeathersByIdSync(cityID);
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),
                                    cityWeather == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    cityWeather, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * These overloads all lead to addCityWeatherSync(CityWeather, boolean); updateWeather defaults
     * to false, so no weather fetch happens.
     */
    public final CityWeather addCityWeatherSync(CityData cityData) {
        return addCityWeatherSync(cityData , false);
    }

    public final CityWeather addCityWeatherSync(CityData cityData, boolean updateWeather) {
        return addCityWeatherSync(new CityWeather(cityData), updateWeather);
    }

    public final CityWeather addCityWeatherSync(CityWeather cityWeather) {
        return addCityWeatherSync(cityWeather, false);
    }

    /**
     * With updateWeather true this blocks on a weather fetch before the provider write, so it
     * belongs on a worker thread.
     */
    public final CityWeather addCityWeatherSync(CityWeather cityWeather, boolean updateWeather) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeather == null) {
            return null;
        }
        // Overwrites the caller's id with NOINIT_CITYID so the provider treats the record as new
        // and assigns its own id; the caller's object is changed in place.
        cityWeather.cityId = CityData.NOINIT_CITYID;
        // If the fetch returns null, the flag is turned off so the helper is not told to store
        // weather, and the city is still added with the weatherData it already carried.
        if (updateWeather) {
            WeatherData weatherData
                    = WeatherDataSource.getSync(SDKContext.getContext(), cityWeather.cityData, null);
            if (weatherData != null) {
                cityWeather.weatherData = weatherData;
            } else {
                updateWeather = false;
            }
        }
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.addCityWeather(SDKContext.getContext(), cityWeather, updateWeather);
    }

    public final void addCityWeather(CityData cityData, final IDataResult<CityWeather> cityWeatherIDataResult) {
        addCityWeather(cityData, false, cityWeatherIDataResult);
    }

    /**
     * A null cityData is answered at once on the caller's thread, not posted to the UI thread like
     * the results of the other paths.
     */
    public final void addCityWeather(CityData cityData, boolean updateWeather, final IDataResult<CityWeather> cityWeatherIDataResult) {
        if (cityData == null) {
            if (cityWeatherIDataResult != null) {
                cityWeatherIDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_ERROR_UNKNOWN, null, null);
            }
            return;
        }
        addCityWeather(new CityWeather(cityData), updateWeather, cityWeatherIDataResult);
    }

    /**
     * This overload never fetches weather: it calls addCityWeatherSync(cityWeather), whose
     * updateWeather is false.
     */
    public final void addCityWeather(CityWeather cityWeather, final IDataResult<CityWeather> iDataResult) {
        if (cityWeather == null) {
            if (iDataResult != null) {
                iDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_ERROR_UNKNOWN, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather result = addCityWeatherSync(cityWeather);
                if (iDataResult != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),
                                    result == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    result, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the overload above, but updateWeather is passed through, so the pool thread may also
     * wait on the weather fetch.
     */
    public final void addCityWeather(CityWeather cityWeather, final boolean updateWeather, final IDataResult<CityWeather> iDataResult) {
        if (cityWeather == null) {
            if (iDataResult != null) {
                iDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_ERROR_UNKNOWN, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather result = addCityWeatherSync(cityWeather, updateWeather);
                if (iDataResult != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),
                                    result == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    result, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * The auto-location city is refused with null, so this class can update that city but not
     * remove it.
     */
    public final CityWeather deleteCityWeatherSync(final CityWeather cityWeather) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeather == null || cityWeather.isAutoLocationCity()) {
            return null;
        }
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        return helper.deleteCityWeather(SDKContext.getContext(), cityWeather);
    }

    /**
     * Builds a probe that carries only the id; negative ids return null here, before migration or
     * any provider call.
     */
    public final CityWeather deleteCityWeatherByIdSync(final int cityID) {
        if (cityID < 0) {
            return null;
        }
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = cityID;
        return deleteCityWeatherSync(cityWeather);
    }

    public final void deleteCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> cityWeatherIDataResult) {
        if (cityWeather == null) {
            if (cityWeatherIDataResult != null) {
                cityWeatherIDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_ERROR_UNKNOWN, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // The callback below receives the argument passed in, not the helper's return
                // value; only the result code tells whether the delete happened.
                final CityWeather result = deleteCityWeatherSync(cityWeather);
                if (cityWeatherIDataResult != null) {
                    SDKContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cityWeatherIDataResult.onResult(SDKContext.getContext(),
                                    result == null ? IResultCode.RESULT_CODE_ERROR_UNKNOWN : IResultCode.RESULT_CODE_SUC,
                                    cityWeather, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same id check as deleteCityWeatherByIdSync, then defers to deleteCityWeather for the
     * threading and callback.
     */
    public final void deleteCityWeatherById(final int cityID, final IDataResult<CityWeather> cityWeatherIDataResult) {
        if (cityID < 0) {
            if (cityWeatherIDataResult != null) {
                cityWeatherIDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_ERROR_UNKNOWN, null, null);
            }
            return;
        }
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = cityID;
        deleteCityWeather(cityWeather, cityWeatherIDataResult);
    }

    public final CityWeather updateLocationCityWeatherSync() {
        return updateLocationCityWeatherSync(true);
    }

    /**
     * The lookup here runs before any tryMigrateData call; migration first happens inside
     * updateCityWeatherInnerSync. When no location city is stored, a CityWeather around a default
     * CityData is used, and its id decides which branch updateCityWeatherInnerSync takes.
     */
    public final CityWeather updateLocationCityWeatherSync(boolean updateWeather) {

        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        CityWeather cityWeatherUdpate = helper.findLocationCityWeather(SDKContext.getContext());
        if (cityWeatherUdpate == null) {
            cityWeatherUdpate = new CityWeather(new CityData(SDKContext.getContext()));
        }
        return updateCityWeatherSync(cityWeatherUdpate, updateWeather);
    }

    public final void updateLocationCityWeather() {
        updateLocationCityWeather(true);
    }

    public final void updateLocationCityWeather(boolean updateWeather) {
        updateLocationCityWeather(updateWeather, null);
    }

    /**
     * Only the lookup runs on this pool thread; updateCityWeatherInner then starts asynchronous
     * fetches and posts the result later from their callbacks.
     */
    public final void updateLocationCityWeather(final boolean updateWeather, final IDataResult<CityWeather> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                ContentProviderHelper helper = new ContentProviderHelper(
                        SDKContext.getContext());
                CityWeather cityWeatherUdpate = helper.findLocationCityWeather(SDKContext.getContext());
                if (cityWeatherUdpate == null) {
                    cityWeatherUdpate = new CityWeather(new CityData(SDKContext.getContext()));
                }
                updateCityWeatherInner(cityWeatherUdpate, updateWeather, result);
            }
        });
    }

    public final CityWeather updateCurrentCityWeatherSync() {
        return updateCurrentCityWeatherSync(true);
    }

    /**
     * Same fallback as updateLocationCityWeatherSync, but it starts from the record that the
     * provider marks as current.
     */
    public final CityWeather updateCurrentCityWeatherSync(boolean updateWeather) {
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        CityWeather cityWeatherUdpate = helper.findCurrentCityWeather(SDKContext.getContext());
        if (cityWeatherUdpate == null) {
            cityWeatherUdpate = new CityWeather(new CityData(SDKContext.getContext()));
        }
        return updateCityWeatherSync(cityWeatherUdpate, updateWeather);
    }

    public final void updateCurrentCityWeather() {
        updateCurrentCityWeather(true);
    }

    public final void updateCurrentCityWeather(boolean updateWeather) {
        updateCurrentCityWeather(updateWeather, null);
    }

    public final void updateCurrentCityWeather(final boolean updateWeather, final IDataResult<CityWeather> iDataResult) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                ContentProviderHelper helper = new ContentProviderHelper(
                        SDKContext.getContext());
                CityWeather cityWeatherUdpate = helper.findCurrentCityWeather(SDKContext.getContext());
                if (cityWeatherUdpate == null) {
                    cityWeatherUdpate = new CityWeather(new CityData(SDKContext.getContext()));
                }
                updateCityWeatherInner(cityWeatherUdpate, updateWeather, iDataResult);
            }
        });
    }

    public final CityWeather updateCityWeatherSync(CityWeather cityWeatherUdpate) {
        return updateCityWeatherSync(cityWeatherUdpate, true);
    }

    /**
     * The probe carries only the id; updateCityWeatherInnerSync swaps in the stored record when
     * one matches. Otherwise the probe itself, with default city and weather data filled in, is
     * updated.
     */
    public final CityWeather updateCityWeatherByIdSync(int cityID) {
        CityWeather cityWeatherUdpate = new CityWeather();
        cityWeatherUdpate.cityId = cityID;
        return updateCityWeatherSync(cityWeatherUdpate, true);
    }


    /**
     * All blocking update overloads end here; the overloads that take no flag pass updateWeather
     * true.
     */
    public final CityWeather updateCityWeatherSync(CityWeather cityWeatherUdpate, boolean updateWeather) {
        return updateCityWeatherInnerSync(cityWeatherUdpate, updateWeather);
    }

    public final CityWeather updateCityWeatherByIdSync(int cityID, boolean updateWeather) {
        CityWeather cityWeatherUdpate = new CityWeather();
        cityWeatherUdpate.cityId = cityID;
        return updateCityWeatherSync(cityWeatherUdpate, updateWeather);
    }

    public final void updateCityWeatherById(int cityID) {
        CityWeather cityWeatherUdpate = new CityWeather();
        cityWeatherUdpate.cityId = cityID;
        updateCityWeather(cityWeatherUdpate, true);
    }


    public final void updateCityWeatherById(int cityID, boolean updateWeather) {
        CityWeather cityWeatherUdpate = new CityWeather();
        cityWeatherUdpate.cityId = cityID;
        updateCityWeather(cityWeatherUdpate, updateWeather);
    }

    public final void updateCityWeather(CityWeather cityWeatherUdpate) {
        updateCityWeather(cityWeatherUdpate, true);
    }

    public final void updateCityWeather(final CityWeather cityWeatherUpdate, final boolean updateWeather) {
        updateCityWeather(cityWeatherUpdate, updateWeather, null);
    }

    /**
     * The pool thread covers only the lookup and the start of the fetches; completion arrives
     * through the IDataResult callbacks inside updateCityWeatherInner.
     */
    public final void updateCityWeather(final CityWeather cityWeatherUdpate, final boolean updateWeather, final IDataResult<CityWeather> iDataResult) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                updateCityWeatherInner(cityWeatherUdpate, updateWeather, iDataResult);
            }
        });
    }

    /**
     * Hops to the pool here and again inside updateCityWeather, so the real work runs on a second
     * pool task.
     */
    public final void updateCityWeatherById(final int cityID, final boolean updateWeather, final IDataResult<CityWeather> iDataResult) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {

                CityWeather cityWeatherUdpate = new CityWeather();
                cityWeatherUdpate.cityId = cityID;
                updateCityWeather(cityWeatherUdpate, updateWeather, iDataResult);
            }
        });
    }

    /**
     * Reports through iDataResult, always posted to the UI thread. The codes are SUC;
     * UPDATE_LOCATION_ERROR when the address lookup fails, with nothing written;
     * UPDATE_WEATHER_ERROR when the weather fetch fails; and UPDATE_UNKNOWN for null input.
     */
    private final void updateCityWeatherInner(final CityWeather cityWeatherUdpate, boolean updateWeatherSource, final IDataResult<CityWeather> iDataResult) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeatherUdpate == null) {
            if (iDataResult != null) {
                SDKContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        iDataResult.onResult(SDKContext.getContext(), IResultCode.RESULT_CODE_UPDATE_UNKNOWN, null, null);
                    }
                });
            }
            return;
        }

        final ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        // Prefers the stored record so the update builds on persisted data; the argument is used
        // as it is only when no row has its id.
        CityWeather cityWeatherUpdate = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeatherUdpate.cityId);
        if (cityWeatherUpdate == null) {
            cityWeatherUpdate = cityWeatherUdpate;
        }
        // These defaults keep the later field writes and WeatherDataSource calls from meeting null
        // city or weather data.
        if (cityWeatherUpdate.cityData == null) {
            cityWeatherUpdate.cityData = new CityData(SDKContext.getContext());
        }
        if (cityWeatherUpdate.weatherData == null) {
            cityWeatherUpdate.weatherData = new WeatherData(SDKContext.getContext());
        }
        // The auto-location city first needs a fresh address; its weather is then fetched for the
        // new coordinates.
        if (cityWeatherUpdate.isAutoLocationCity()) {
            final CityWeather weather = cityWeatherUpdate;
            // The anonymous callbacks capture helper and the local weather, which is why both are
            // final.
            AddressUtil.getAddress(SDKContext.getContext(), 2, new IDataResult<AmberLocation>() {
                @Override
                public void onResult(final Context context, int resultCode, AmberLocation result, Bundle errorMsg) {
                    if (resultCode == IResultCode.RESULT_CODE_SUC) {
                        weather.cityData.cityName = result.getCityName();
                        weather.cityData.longName = result.getLongName();
                        weather.cityData.showAddressName = result.getShownAddressName();
                        weather.cityData.lastUpdateTimeMills = System.currentTimeMillis();
                        weather.cityData.lat = result.getLatitude();
                        weather.cityData.lng = result.getLongitude();
                        // The flag pairs passed to updateCityWeather follow what this path
                        // changed: location and weather on success here, location only when the
                        // fetch fails or is skipped.
                        if (updateWeatherSource) {
                            WeatherDataSource.get(context, weather.cityData, new IDataResult<WeatherData>() {
                                @Override
                                public void onResult(final Context context, int errorCode, WeatherData result, Bundle errorMsg) {
                                    if (errorCode == IResultCode.RESULT_CODE_SUC && result != null) {
                                        weather.weatherData = result;
                                        helper.updateCityWeather(context, weather, true, true, false);
                                        if (iDataResult != null) {
                                            SDKContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    iDataResult.onResult(context, IResultCode.RESULT_CODE_SUC, weather, null);
                                                }
                                            });
                                        }

                                    } else {
                                        // The new location is still saved although the weather
                                        // fetch failed; the caller gets UPDATE_WEATHER_ERROR with
                                        // the updated location inside the record.
                                        helper.updateCityWeather(context, weather, true, false, false);
                                        if (iDataResult != null) {
                                            SDKContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    iDataResult.onResult(context, IResultCode.RESULT_CODE_UPDATE_WEATHER_ERROR, weather, null);
                                                }
                                            });
                                        }

                                    }
                                }
                            }, null);
                        } else {
                            // Weather was not requested: only the location part is written, and
                            // the result counts as success.
                            helper.updateCityWeather(context, weather, true, false, false);
                            if (iDataResult != null) {
                                SDKContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        iDataResult.onResult(context, IResultCode.RESULT_CODE_SUC, weather, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Address lookup failed: nothing is written, and the record passed back
                        // still holds its old location.
                        if (iDataResult != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    iDataResult.onResult(context, IResultCode.RESULT_CODE_UPDATE_LOCATION_ERROR, weather, null);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // For a city that is not the auto-location city, updateWeatherSource is not read; a
            // weather fetch always happens.
            final CityWeather weather = cityWeatherUpdate;
            WeatherDataSource.get(SDKContext.getContext(), cityWeatherUpdate.cityData, new IDataResult<WeatherData>() {
                @Override
                public void onResult(final Context context, int errorCode, WeatherData result, Bundle errorMsg) {
                    if (errorCode == IResultCode.RESULT_CODE_SUC && result != null) {
                        weather.weatherData = result;
                        helper.updateCityWeather(context, weather, false, true, false);
                        if (iDataResult != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    iDataResult.onResult(context, IResultCode.RESULT_CODE_SUC, weather, null);
                                }
                            });
                        }

                    } else {
                        // A failed fetch leaves the stored record as it was; only the callback
                        // reports the error.
                        if (iDataResult != null) {
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    iDataResult.onResult(context, IResultCode.RESULT_CODE_UPDATE_WEATHER_ERROR, weather, null);
                                }
                            });
                        }

                    }
                }
            }, null);
        }
    }

    /**
     * Blocking variant. Returns null on null input, on a failed address lookup, or on a failed
     * weather fetch, which leaves the stored weather as it was. For the auto-location city the new
     * location has already been written when null comes back.
     */
    private final CityWeather updateCityWeatherInnerSync(final CityWeather cityWeatherUdpate, boolean updateWeatherSource) {
        tryMigrateData(SDKContext.getContext());
        if (cityWeatherUdpate == null) {
            return null;
        }
        ContentProviderHelper helper = new ContentProviderHelper(
                SDKContext.getContext());
        CityWeather cityWeatherUpdate = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeatherUdpate.cityId);
        if (cityWeatherUpdate == null) {
            cityWeatherUpdate = cityWeatherUdpate;
        }
        if (cityWeatherUpdate.cityData == null) {
            cityWeatherUpdate.cityData = new CityData(SDKContext.getContext());
        }
        if (cityWeatherUpdate.weatherData == null) {
            cityWeatherUpdate.weatherData = new WeatherData(SDKContext.getContext());
        }
        CityWeather result = null;
        // AddressUtil.getAddressSync and the WeatherDataSource.getSync calls below block the
        // calling thread until they finish.
        if (cityWeatherUpdate.isAutoLocationCity()) {
            AmberLocation data = AddressUtil.getAddressSync(SDKContext.getContext(), 2);
            if (data == null) {
                return null;
            }
            cityWeatherUpdate.cityData.cityName = data.getCityName();
            cityWeatherUpdate.cityData.longName = data.getLongName();
            cityWeatherUpdate.cityData.showAddressName = data.getShownAddressName();
            cityWeatherUpdate.cityData.lastUpdateTimeMills = System.currentTimeMillis();
            cityWeatherUpdate.cityData.lat = data.getLatitude();
            cityWeatherUpdate.cityData.lng = data.getLongitude();
            // Written before the weather fetch, so the location survives even when that fetch
            // fails; result holds this first write unless the second write below replaces it.
            result = helper.updateCityWeather(SDKContext.getContext(), cityWeatherUpdate, true, false, false);
            if (updateWeatherSource) {
                WeatherData weatherData
                        = WeatherDataSource.getSync(SDKContext.getContext(), cityWeatherUpdate.cityData, null);
                if (weatherData == null) {
                    return null;
                }
                cityWeatherUpdate.weatherData = weatherData;
                result = helper.updateCityWeather(SDKContext.getContext(), cityWeatherUpdate, false, true, false);
            }
        } else {
            // As in the async path, a city that is not the auto-location city fetches weather
            // whatever updateWeatherSource says.
            WeatherData weatherData
                    = WeatherDataSource.getSync(SDKContext.getContext(), cityWeatherUpdate.cityData, null);
            if (weatherData == null) {
                return null;
            }
            cityWeatherUpdate.weatherData = weatherData;
            result = helper.updateCityWeather(SDKContext.getContext(), cityWeatherUpdate, false, true, false);
        }
        return result;
    }

    // The id in the uri encodes the change: -1 means all cities changed, other
    // negative ids a city change, positive ids a weather change.
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        // Runs on the Handler's thread. Paths are matched by substring in the order insert,
        // delete, update, and parseId reads the last segment. For example, CityWeather/update/-1
        // gives a city update with id 0 for the whole list, CityWeather/update/-5 a city update
        // for id 5, and CityWeather/update/5 a weather update for id 5.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri != null) {
                String uriStr = uri.getPath();
                int id = (int) ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(uriStr)) {
                    if (uriStr.contains("CityWeather/insert")) {
                        // Insert ids of zero or below are dropped, so only an insert with a
                        // positive row id notifies observers.
                        if (id > 0) {
                            notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_ADD, id);
                        }
                    } else if (uriStr.contains("CityWeather/delete")) {
                        // Delete passes the id on unchanged, whatever its sign.
                        notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_DELETE, id);
                    } else if (uriStr.contains("CityWeather/update")) {
                        if (id == -1) {
                            notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_UPDAYE, 0);
                        } else {
                            if (id < 0) {
                                notifyChange(SDKContext.getContext(), DATA_TYPE_CITY, OP_TYPE_UPDAYE, -id);
                            } else {
                                notifyChange(SDKContext.getContext(), DATA_TYPE_WEATHER, OP_TYPE_UPDAYE, id);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Pass true after the main provider has changed, so the observer is taken off its old uri
     * before it is registered on the new one. notifyForDescendants is true, so uris below the
     * observer uri, such as the insert, delete and update paths, reach onChange.
     */
    public synchronized void resetMianApp(boolean updateMainApp) {
        if (updateMainApp) {
            SDKContext.getContext()
                    .getContentResolver()
                    .unregisterContentObserver(mContentObserver);
        }
        Uri mainContentProvideObseverUri = ContentProviderUriUtil.getInstance(SDKContext.getContext())
                .getMainContentProviderConfig().mDataObserverUri;
        SDKContext.getContext()
                .getContentResolver()
                .registerContentObserver(mainContentProvideObseverUri, true, mContentObserver);
    }

    /**
     * Changed only inside synchronized methods on this instance; notifyChange loops over a copy.
     */
    private List<CityWeatherObserver> mObservers = new ArrayList<>();

    /**
     * Duplicates are ignored, so a registered observer gets each change once.
     */
    public synchronized void registerCityWeatherObserver(Context context, CityWeatherObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void unregisterCityWeatherObserver(Context context, CityWeatherObserver observer) {
        if (observer != null && mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }

    /**
     * Called from onChange on the Handler thread. It reloads the whole list from the provider on
     * every change, so observers always get the full current list alongside the affected record.
     */
    private synchronized void notifyChange(Context context, int dataType, int opType, int id) {
        LogUtil.logText(CityWeatherManager.class.getSimpleName(), "notifyChange", "data:" + dataType, "op:" + opType, "id:" + id);
        final List<CityWeather> cityWeatherList = getAllCityWeathersSync();
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = id;
        // If the list holds an entry equal to the probe, that stored entry is reported. Otherwise
        // observers get the probe, which carries only the id, as after a delete.
        CityWeather realCityWeather = cityWeather;
        if (cityWeatherList.contains(cityWeather)) {
            realCityWeather = cityWeatherList.get(cityWeatherList.indexOf(cityWeather));
        }

        if (mObservers != null && mObservers.size() > 0) {
            boolean needShowNoticeAfterRefresh = false;
            // Warning state is checked once per change, before the loop, so every observer in that
            // pass is offered onWeatherWarning, even after an earlier one returned true.
            if (dataType == DATA_TYPE_WEATHER) {
                if (!WarningDB.getInstance(context).hadCityWarningInfo(context, realCityWeather)) {
                    needShowNoticeAfterRefresh = true;
                }
            }
            // An observer may register or unregister from inside these callbacks: the same thread
            // holds the monitor, so the call goes through, and the loop runs over a copy.
            for (CityWeatherObserver observer : new ArrayList<>(mObservers)) {
                observer.onCityWeatherChange(context, cityWeatherList, dataType, opType, realCityWeather);
                if (dataType == DATA_TYPE_CITY) {
                    observer.onCityChange(context, cityWeatherList, opType, realCityWeather);
                }
                if (dataType == DATA_TYPE_WEATHER) {
                    observer.onWeatherChange(context, cityWeatherList, opType, realCityWeather);
                    if (needShowNoticeAfterRefresh) {
                        // A true return records the warning in WarningDB, which stops the offer on
                        // later weather changes for that city.
                        if (observer.onWeatherWarning(context, realCityWeather)) {
                            WarningDB.getInstance(context).setCityWarningInfo(context, realCityWeather);
                        }
                    }
                }
            }
        }
    }

    // Copies the cities kept in the old shared preferences into the content provider once.
    private void tryMigrateData(Context context) {
        // The persistent flag is set before reading or inserting, so a parse failure or a failing
        // insert is not retried on a later call; the old data gets one attempt.
        synchronized (MIGRATED_LOCK) {
            // Either flag means the migration is done; mOldDataDB is dropped then, and because
            // isMigrated is tested first on later calls, the null field is not read again here.
            if (isMigrated || mOldDataDB.isMigrated(context)) {
                isMigrated = true;
                mOldDataDB = null;
                return;
            }
            mOldDataDB.setMigrate(context);
            isMigrated = true;

            List<CityWeather> cityWeathers = mOldDataDB.getAllCityWeathers(context);
            if (cityWeathers == null || cityWeathers.size() == 0) {
                return;
            }

            // Inserts go through this app's own provider config, while the observer in
            // resetMianApp listens on the main provider config.
            Uri ownUpdateUri = ContentProviderUriUtil.getInstance(context)
                    .getOwnContentProviderConfig().mDataInsertUri;

            for (CityWeather weather : cityWeathers) {
                ContentValues values = new ContentValues();
                CityWeatherMiddleware middleware = new CityWeatherMiddleware(context, weather);
                // The auto-location city keeps its id; every other city gets NOINIT_CITYID so the
                // provider assigns a new one, as in addCityWeatherSync.
                values.put("cityid", (weather.isAutoLocationCity() ? weather.cityId : CityData.NOINIT_CITYID));
                values.put("citydata", middleware.cityData);
                values.put("weatherdata", middleware.weatherData);
                values.put("iscurrent", middleware.isCurrent);
                values.put("updateweather", false);
                values.put("updatecurrent", true);

                ContentResolver resolver = context.getContentResolver();
                resolver.insert(ownUpdateUri, values);
            }
        }
    }

    /**
     * Reads the older store: a private shared-preferences table that holds the city list as a JSON
     * array string, the current index and the migration flag.
     */
    private static class OldDataDB extends AbsConfigSharedPreference {
        public OldDataDB(Context context) {
            super(context);
        }

        public boolean isMigrated(Context context) {
            return getConfig(context, IS_MIGRATED, false);
        }

        public void setMigrate(Context context) {
            setConfig(context, IS_MIGRATED, true);
        }

        private final String IS_MIGRATED = "__lib_old_is_migrated";

        @Override
        protected String getTabName(Context context) {
            // Table name of the older store; with a different name, migration would find no data.
            return "mul_widget";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }



        /**
         * Returns null when nothing is stored or parsing throws; tryMigrateData then inserts
         * nothing, though the flag is already set.
         */
        public List<CityWeather> getAllCityWeathers(Context context) {
            final String CITY_DATAS = "city_data";
            final String CURRENT_CITY_ID = "current_index";
            String datas = getConfig(context, CITY_DATAS, "");
            if (TextUtils.isEmpty(datas)) {
                return null;
            }
            int currentID = getConfig(context, CURRENT_CITY_ID, 0);
            try {
                List<CityWeather> mCityWeatherList = new LinkedList<>();
                JSONArray jsonArray = new JSONArray(datas);
                int lenght = jsonArray.length();
                for (int i = 0; i < lenght; i++) {
                    // Blank entries are skipped but i still advances, so ids follow array
                    // positions and can have gaps: with entries at 0 and 2 and a blank at 1, the
                    // ids are 0 and 2.
                    String item = jsonArray.get(i).toString();
                    if (!TextUtils.isEmpty(item)) {
                        JSONObject object = new JSONObject(item);
                        CityWeather cityWeather = new CityWeather();
                        mCityWeatherList.add(cityWeather);

                        double lat = object.optDouble("lat");
                        double lon = object.optDouble("lon");
                        String longName = object.optString("longName");
                        String cityName = object.optString("cityName");
                        String detailName = object.optString("detailName");
                        long lastUpdateTimeMills = object.optLong("lastUpdateTimeMills");
                        boolean isAutoLocated = object.optBoolean("isAutoLocated");
                        // Location entries get LOACTION_CITYID; the others use their array index
                        // as a provisional id, which tryMigrateData replaces with NOINIT_CITYID on
                        // insert.
                        cityWeather.cityId = isAutoLocated ? CityData.LOACTION_CITYID : i;
                        cityWeather.isCurrent = (currentID == i);
                        CityData cityData = cityWeather.cityData;
                        cityData.lat = lat;
                        cityData.lng = lon;
                        // Stored keys map onto shifted fields: stored longName goes to cityName,
                        // cityName to showAddressName, and detailName to longName.
                        cityData.cityName = longName;
                        cityData.showAddressName = cityName;
                        cityData.longName = detailName;
                        cityData.lastUpdateTimeMills = lastUpdateTimeMills;
                    }
                }
                boolean hadCurrent = false;
                for (CityWeather weather : mCityWeatherList) {
                    if (weather.isCurrent) {
                        hadCurrent = true;
                    }
                }
                // Ensures a current city whenever the list is not empty: if current_index matches
                // no parsed entry, for example 5 with three entries or the index of a blank slot,
                // the first entry becomes current.
                if (!hadCurrent && mCityWeatherList.size() > 0) {
                    mCityWeatherList.get(0).isCurrent = true;
                }
                return mCityWeatherList;
            } catch (Exception | NoSuchFieldError e) {
                return null;
            }
        }
    }
    /**
     * Callbacks run on the Handler thread inside notifyChange while the manager's monitor is held.
     * onCityWeatherChange comes first for every change, then onCityChange or onWeatherChange
     * according to the data type.
     */
    public interface CityWeatherObserver {
        void onCityWeatherChange(Context context, List<CityWeather> datas, int dataType, int changeType, CityWeather result);

        void onCityChange(Context context, List<CityWeather> datas, int changeType, CityWeather result);

        void onWeatherChange(Context context, List<CityWeather> datas, int changeType, CityWeather result);

        /**
         * Offered only on weather changes for a city with no recorded warning; returning true
         * records it in WarningDB.
         */
        boolean onWeatherWarning(Context context, CityWeather cityWeather);
    }
}
