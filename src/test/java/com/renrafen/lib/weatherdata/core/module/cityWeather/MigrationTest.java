/*
 * Checks that cities saved as JSON in the old preferences move into the city store when the
 * manager first lists cities, keep the saved current index, and are copied only once. The old data
 * and index are written before any manager call. After the private static mInstance is cleared by
 * reflection, a new manager still sees two cities, not four.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest extends AppTestBase {

    @Test
    public void citiesOfTheOldPreferencesMoveIntoTheStoreOnce() throws Exception {
        // The first entry is auto located and becomes the location city. Field mapping per the
        // asserts: old cityName goes to showAddressName, old longName to cityName, detailName to
        // longName, and lastUpdateTimeMills is carried over.
        Preferences.saveCityDate(app, "[{\"lat\":51.5,\"lon\":-0.12,\"longName\":\"London\",\"cityName\":\"London\","
                + "\"detailName\":\"London, UK\",\"isAutoLocated\":true},"
                + "{\"lat\":48.85,\"lon\":2.35,\"longName\":\"Paris\",\"cityName\":\"Paris City\","
                + "\"detailName\":\"Paris, France\",\"lastUpdateTimeMills\":42}]");
        // Index 1 points at Paris, and the manager's current city must be Paris.
        Preferences.saveCurrentCityIndex(app, 1);

        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        List<CityWeather> cities = manager.getAllCityWeathersSync();
        assertEquals(2, cities.size());
        assertTrue(cities.get(0).isAutoLocationCity());
        assertEquals("London", cities.get(0).cityData.cityName);
        CityWeather paris = cities.get(1);
        assertEquals("Paris", paris.cityData.cityName);
        assertEquals("Paris City", paris.cityData.showAddressName);
        assertEquals("Paris, France", paris.cityData.longName);
        assertEquals(42, paris.cityData.lastUpdateTimeMills);
        assertEquals("the stored current index is kept", paris.cityId, manager.getCurrentCityWeatherSync().cityId);

        // Clearing the singleton makes the next getCityWeatherManager build a manager that runs
        // its start-up reading again.
        Field instance = CityWeatherManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("not copied again after a restart", 2,
                SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync().size());
    }
}
