/*
 * Checks that subclasses of AbsWeatherActivity and AbsSettingActivity get change callbacks only
 * while they exist. Both activities are created under Robolectric. The test then adds a city,
 * changes the temperature unit and changes the auto-update interval through the SDKContext
 * singletons, reading the results from the shared HEARD list. It then destroys both activities,
 * repeats the three changes and expects the list to stay empty.
 */
package com.renrafen.lib.weatherdata.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsActivitiesTest extends AppTestBase {

    /**
     * Static so that the nested activity classes, which Robolectric creates itself, can reach it
     * without an instance of the test. It is cleared at the start and after the destroys, so only
     * calls from the current phase count.
     */
    static final List<String> HEARD = new ArrayList<>();

    /**
     * Public and static so that Robolectric can build it from the class alone. Only onCityChange
     * records anything, together with its op argument.
     */
    public static class WeatherActivity extends AbsWeatherActivity {
        public void onCityWeatherChange(Context c, List<CityWeather> d, int t, int op, CityWeather r) { }
        public void onCityChange(Context c, List<CityWeather> d, int op, CityWeather r) { HEARD.add("city " + op); }
        public void onWeatherChange(Context c, List<CityWeather> d, int op, CityWeather r) { }
        public boolean onWeatherWarning(Context c, CityWeather w) { return false; }
    }

    /**
     * Records only the temperature unit and the auto-update interval, so other setting callbacks
     * cannot disturb the expected list.
     */
    public static class SettingActivity extends AbsSettingActivity {
        public void onChangeSpeed(Context c, String v, int r) { }
        public void onChangeTemp(Context c, String v, int r) { HEARD.add("temp " + v); }
        public void onChangePres(Context c, String v, int r) { }
        public void onChangePrec(Context c, String v, int r) { }
        public void onChangeClock(Context c, String v, int r) { }
        public void onChangeDistance(Context c, String v, int r) { }
        public void onChangeAutoLocationConfig(Context c, long v) { }
        public void onChangeAutoUpdateWeatherConfig(Context c, long v) { HEARD.add("weather " + v); }
    }

    @Test
    public void activitiesObserveForTheirLifetime() {
        HEARD.clear();
        ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).create();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).create();
        CityData city = new CityData(app, false);
        city.showAddressName = "Sydney";
        SDKContext.getInstance().getCityWeatherManager().addCityWeatherSync(city);
        // The city callback is awaited, but the next two changes are asserted without waiting. So
        // the test requires those two callbacks to have arrived by the time their setters return,
        // and in the order shown: city, then temperature, then weather.
        waitFor(() -> HEARD.contains("city 1"));
        SDKContext.getInstance().getWeatherConfig().setTempUnit("℉");
        // 3600000 ms is one hour; the callback must pass the value through unchanged.
        SDKContext.getInstance().getSDKConfig().setAutoUpdateWeatherConfig(app, 3600000L);
        assertEquals("[city 1, temp ℉, weather 3600000]", HEARD.toString());

        // Both activities are destroyed before HEARD is cleared, so anything recorded after this
        // point comes from a listener that outlived its activity.
        weather.destroy();
        setting.destroy();
        HEARD.clear();
        SDKContext.getInstance().getCityWeatherManager().addCityWeatherSync(city);
        SDKContext.getInstance().getWeatherConfig().setTempUnit("℃");
        SDKContext.getInstance().getSDKConfig().setAutoUpdateWeatherConfig(app, 1800000L);
        // Waiting until the manager holds three city weathers lets the second add finish before
        // the check. Without it, an empty list could only mean that the notification had not
        // arrived yet.
        waitFor(() -> SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync().size() == 3);
        assertEquals("[]", HEARD.toString());
    }
}
