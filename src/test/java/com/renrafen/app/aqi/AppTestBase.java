package com.renrafen.app.aqi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renrafen.lib.tools.net.HttpManager;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import webservices.WebServicesServer;

/**
 * Runs the app against the web-services stand-in, with the device in London. The library keeps
 * singletons in static fields, which outlive one Robolectric application, so each test starts
 * them afresh.
 */
public abstract class AppTestBase {

    protected static HttpServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = WebServicesServer.start(0, new File("stubs/webservices/places.tsv"));
        }
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
        reset(CityWeatherDB.class, "instance");
        reset(CityWeatherManager.class, "mInstance");
        reset(WeatherDataUnitManager.class, "mInstance");
        reset(SDKConfigManager.class, "mInstance");
        reset(WeatherDataUnit.class, "mIUnitDeafult");
        reset(SDKContentProvider.ContentProviderUriUtil.class, "mInstance");
        reset(Class.forName("com.renrafen.lib.weatherdata.core.module.cityWeather.WarningDB"), "mInstance");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setDeviceLocation(51.5074, -0.1278);
    }

    /**
     * Lets the library's background work of this test finish before the next test's application.
     * A task often hands on to another that the pool does not count as active until it starts, so
     * the pool has to stay idle for 200 ms.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        Field pool = ThreadPoolManager.class.getDeclaredField("POOL");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(null);
        for (int idleChecks = 0; idleChecks < 10; ) {
            waitFor(() -> executor.getActiveCount() == 0);
            Thread.sleep(20);
            idleChecks = executor.getActiveCount() == 0 ? idleChecks + 1 : 0;
        }
    }

    /**
     * Points the app at a server of the test's own that answers each path with its body (pairs of
     * path and body; a null body answers 500, an unlisted path 404).
     */
    protected static HttpServer serve(String... pathsAndBodies) throws Exception {
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            String body = pathsAndBodies[i + 1];
            own.createContext(pathsAndBodies[i], exchange -> {
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
        }
        own.start();
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:" + own.getAddress().getPort());
        return own;
    }

    /**
     * A city as the search gives it.
     */
    protected static CityData city(String name, double lat, double lng) {
        CityData city = new CityData(SDKContext.getContext(), false);
        city.cityName = name;
        city.showAddressName = name;
        city.longName = name;
        city.lat = lat;
        city.lng = lng;
        return city;
    }

    /**
     * Stores a city as the city manager does, and lets its notification pass.
     */
    protected CityWeather addCity(String name, double lat, double lng) {
        CityWeather stored = SDKContext.getInstance().getCityWeatherManager().addCityWeatherSync(city(name, lat, lng));
        shadowOf(Looper.getMainLooper()).idle();
        return stored;
    }

    protected void setDeviceLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void reset(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while the library's background threads work.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
