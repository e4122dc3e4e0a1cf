/*
 * Checks weather warnings. An update that brings a warning marks it to show, gives it a grade
 * colour and a formatted start time, offers it to observers once, and records it in WarningDB so a
 * later update offers nothing more. A second test pins WarningUtil's rules for grade colours, type
 * names, time comparison and time formatting.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherWarningTest extends AppTestBase {

    @Test
    public void aNewWarningIsOfferedOnceAndRemembered() {
        final List<Integer> offered = new ArrayList<>();
        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        manager.registerCityWeatherObserver(app, new CityWeatherObserverAdapter() {
            @Override
            public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
                // Records each city for which a warning is offered.
                offered.add(cityWeather.cityId);
                return true;
            }
        });
        int id = addCity("Paris", 48.8566, 2.3522).cityId;

        WeatherData.WeatherWarning warning = manager.updateCityWeatherByIdSync(id).weatherData.weatherWarning;
        assertTrue(warning.isExit());
        assertEquals("Wind", warning.type);
        // Grade "O" maps to the orange warning colour.
        assertEquals("O", warning.grade);
        assertTrue(warning.isShowWarning);
        assertEquals(R.color.warning_orange, warning.mBackgroundColor);
        // The start time has a leading space, one or two digit fields, a four digit year, then
        // more text.
        assertTrue(warning.startTime, warning.startTime.matches(" \\d{1,2}/\\d{1,2}/\\d{4} .+"));
        // The offer arrives through the observer later than the update returns, so the test waits
        // for it.
        waitFor(() -> offered.size() == 1);

        // Repeats Paris's update and updates the location city, id 0. The wait on the location
        // city's weather gives its callback time to arrive.
        manager.updateCityWeatherByIdSync(id);
        manager.updateCityWeatherByIdSync(0);
        waitFor(() -> manager.getLocationCityWeatherSync().weatherData.canUse);
        assertEquals("offered once, and not for a city without a warning", 1, offered.size());
        // The warning was stored for Paris, which is why the second update did not offer it again.
        assertTrue(WarningDB.getInstance(app).hadCityWarningInfo(app, manager.getCityWeathersByIdSync(id)));
    }

    @Test
    public void warningRulesOfWarningUtil() {
        // Grade letters pick colour resources, and an empty grade gives -1.
        assertEquals(R.color.warning_red, WarningUtil.getBackgroundColor("R"));
        assertEquals(R.color.warning_yellow, WarningUtil.getBackgroundColor("Y"));
        assertEquals(-1, WarningUtil.getBackgroundColor(""));
        assertEquals("Air quality", WarningUtil.getTypeExplanation(app.getResources(), "AQ"));
        // An unknown type code has no explanation and gives null.
        assertEquals(null, WarningUtil.getTypeExplanation(app.getResources(), "??"));
        // Past times compare true, future times false, and unparseable text false.
        assertTrue(WarningUtil.compareTime("2000-01-01 00:00:00"));
        assertFalse(WarningUtil.compareTime("2999-01-01 00:00:00"));
        assertFalse(WarningUtil.compareTime("yesterday"));
        // An unparseable time formats as an empty result.
        assertEquals("", WarningUtil.getFormatTime(app, "soon"));
    }
}
