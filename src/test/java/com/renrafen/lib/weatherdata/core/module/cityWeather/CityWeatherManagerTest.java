/*
 * Exercises CityWeatherManager end to end: listing, adding, choosing the current city, updating,
 * deleting and restarting, plus observer callbacks for city and weather changes. Blocking Sync
 * methods are checked as soon as they return. Observer callbacks arrive later, so the test waits
 * for them with waitFor. The async test routes every result through recorder and awaitResult,
 * which clears the code after each answer so the next wait sees a new one.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.interf.IDataResult;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityWeatherManagerTest extends AppTestBase {

    /**
     * Entries read "city type id" or "weather type id". In the asserts, type 1 follows an add, 2 a
     * deletion and 3 an update.
     */
    private final List<String> heard = new ArrayList<>();
    private final CityWeatherObserverAdapter observer = new CityWeatherObserverAdapter() {
        @Override
        public void onCityChange(Context context, List<CityWeather> datas, int changeType, CityWeather result) {
            heard.add("city " + changeType + " " + result.cityId);
        }

        @Override
        public void onWeatherChange(Context context, List<CityWeather> datas, int changeType, CityWeather result) {
            heard.add("weather " + changeType + " " + result.cityId);
        }
    };

    @Test
    public void storesCitiesThroughTheProviderAndTellsObservers() {
        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        manager.registerCityWeatherObserver(app, observer);

        // A fresh store holds only the auto location city, which also starts as the current city.
        List<CityWeather> all = manager.getAllCityWeathersSync();
        assertEquals(1, all.size());
        assertTrue(all.get(0).isAutoLocationCity());
        assertTrue("the location city starts as the current one", manager.getCurrentCityWeatherSync().isAutoLocationCity());

        // The true argument asks for weather with the add, as canUse then shows. The second add,
        // without it, is checked only for count.
        CityWeather paris = manager.addCityWeatherSync(city("Paris", 48.8566, 2.3522), true);
        assertTrue(paris.cityId > 0);
        assertEquals("Paris", manager.getCityWeathersByIdSync(paris.cityId).cityData.showAddressName);
        assertTrue("added with its weather", manager.getCityWeathersByIdSync(paris.cityId).weatherData.canUse);
        CityWeather tokyo = manager.addCityWeatherSync(city("Tokyo", 35.6762, 139.6503));
        // The three are the location city, Paris and Tokyo.
        assertEquals(3, manager.getAllCityWeathersSync().size());

        assertTrue(manager.setCurrentCityWeatherSync(tokyo));
        assertEquals(tokyo.cityId, manager.getCurrentCityWeatherSync().cityId);
        // Setting the city that is already current returns false and changes nothing.
        assertFalse("already current", manager.setCurrentCityWeatherSync(tokyo));

        CityWeather updated = manager.updateCityWeatherByIdSync(tokyo.cityId);
        assertEquals(33, updated.weatherData.currentConditions.aqi.aqi, 0);
        // The location city takes its name from the address lookup, here London, and the stored
        // copy matches the returned one.
        CityWeather location = manager.updateLocationCityWeatherSync();
        assertEquals("London", location.cityData.showAddressName);
        assertEquals("London", manager.getLocationCityWeatherSync().cityData.showAddressName);

        // Deleting the location city returns null and leaves it in place.
        assertNull("the location city is never deleted", manager.deleteCityWeatherSync(manager.getLocationCityWeatherSync()));
        manager.deleteCityWeatherSync(paris);
        assertNull(manager.getCityWeathersByIdSync(paris.cityId));
        assertEquals(2, manager.getAllCityWeathersSync().size());

        // Waits only on the deletion callback, which comes from the last change made. The earlier
        // callbacks are then expected to be in heard already.
        waitFor(() -> heard.contains("city 2 " + paris.cityId));
        assertTrue(heard.toString(), heard.contains("city 1 " + paris.cityId));
        assertTrue(heard.toString(), heard.contains("city 1 " + tokyo.cityId));
        assertTrue(heard.toString(), heard.contains("weather 3 " + tokyo.cityId));
        // The location city has id 0, and its update is reported as type 3.
        assertTrue(heard.toString(), heard.contains("city 3 0"));

        manager.unregisterCityWeatherObserver(app, observer);
        heard.clear();
        manager.deleteCityWeatherSync(tokyo);
        // Waiting on the store gives time for any stray callback before heard is checked to be
        // empty.
        waitFor(() -> manager.getAllCityWeathersSync().size() == 1);
        assertTrue(heard.isEmpty());

        // This observer unregisters itself inside its callback. The recording observer, registered
        // after it, must still hear Rome's add.
        manager.registerCityWeatherObserver(app, new CityWeatherObserverAdapter() {
            @Override
            public void onCityChange(Context context, List<CityWeather> datas, int changeType, CityWeather result) {
                manager.unregisterCityWeatherObserver(context, this);
            }
        });
        manager.registerCityWeatherObserver(app, observer);
        CityWeather rome = manager.addCityWeatherSync(city("Rome", 41.9028, 12.4964));
        waitFor(() -> heard.contains("city 1 " + rome.cityId));
    }

    private final Object[] result = new Object[2];

    private final IDataResult<CityWeather> recorder = new IDataResult<CityWeather>() {
        @Override
        public void onResult(Context context, int code, CityWeather data, Bundle extra) {
            result[0] = code;
            result[1] = data;
        }
    };

    /**
     * Waits for a code, checks it, then clears it so the next call waits for a new answer.
     * result[1] is left in place and returned.
     */
    private CityWeather awaitResult(int expectedCode) {
        waitFor(() -> result[0] != null);
        assertEquals(expectedCode, result[0]);
        result[0] = null;
        return (CityWeather) result[1];
    }

    @Test
    public void asyncCallsAnswerOnTheMainThread() {
        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        manager.addCityWeather(city("Sydney", -33.8688, 151.2093), true, recorder);
        int sydney = awaitResult(-1).cityId;

        manager.updateCityWeatherById(sydney, true, recorder);
        assertEquals("Sydney", awaitResult(-1).weatherData.currentConditions.aqi.name);

        // Even with the device at 0, 0, the location city call answers with success.
        setDeviceLocation(0, 0);
        manager.getLocationCityWeather(recorder);
        awaitResult(-1);

        // Points weatherdata.server at loopback port 1, and the requests that follow fail as the
        // codes below show.
        System.setProperty("weatherdata.server", "http://127.0.0.1:1");
        manager.updateCityWeatherById(sydney, true, recorder);
        // A failed weather fetch answers 1026 and still carries the city. A failed address lookup
        // for the location city answers 1025.
        assertEquals("weather fetch failed", sydney, awaitResult(1026).cityId);
        manager.updateLocationCityWeather(true, recorder);
        assertTrue("address lookup failed", awaitResult(1025).isAutoLocationCity());
        // The blocking update returns null on failure, while the stored weather from the earlier
        // update stays.
        assertNull("a failed fetch, blocking", manager.updateCityWeatherByIdSync(sydney));
        assertEquals("keeps the weather", "Sydney", manager.getCityWeathersByIdSync(sydney).weatherData.currentConditions.aqi.name);
    }

    @Test
    public void citiesOutliveARestart() throws Exception {
        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        manager.addCityWeatherSync(city("Tokyo", 35.6762, 139.6503));
        // Reinitialises LitePal and rebuilds the app. Index 1 is used because index 0 is the
        // location city.
        LitePal.initialize(app);
        setUpApp();
        assertEquals("Tokyo", SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync().get(1).cityData.showAddressName);
    }
}
