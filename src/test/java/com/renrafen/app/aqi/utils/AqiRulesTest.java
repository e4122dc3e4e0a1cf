/*
 * Checks the app's AQI rules against the Robolectric application: background and title bands by
 * AQI value, description texts, building an AqiBean from a CityWeather, and the two kinds of
 * loading dialog.
 */
package com.renrafen.app.aqi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.data.AqiBean;
import com.renrafen.app.aqi.data.AqiItemBean;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AqiRulesTest extends AppTestBase {

    /**
     * Each band includes its lower bound. For example, 50 is already bg_50_100 and Moderate, and
     * 300 is already Hazardous, while 49.9 and 299.9 stay in the bands below. Negative values fall
     * into the first band, and 800 falls into the open-ended bg_500_ band.
     */
    @Test
    public void bandsIncludeTheirLowerBound() {
        assertEquals(R.drawable.bg_0_50, ResourceUtils.getBgByAqi(-3));
        assertEquals(R.drawable.bg_0_50, ResourceUtils.getBgByAqi(49.9f));
        assertEquals(R.drawable.bg_50_100, ResourceUtils.getBgByAqi(50));
        assertEquals(R.drawable.bg_250_300, ResourceUtils.getBgByAqi(299));
        assertEquals(R.drawable.bg_450_500, ResourceUtils.getBgByAqi(450));
        assertEquals(R.drawable.bg_500_, ResourceUtils.getBgByAqi(800));
        assertEquals("Good", ResourceUtils.getTitleByAqi(app, 49));
        assertEquals("Moderate", ResourceUtils.getTitleByAqi(app, 50));
        assertEquals("Unhealthy for sensitive groups", ResourceUtils.getTitleByAqi(app, 100));
        assertEquals("Very unhealthy", ResourceUtils.getTitleByAqi(app, 299.9f));
        assertEquals("Hazardous", ResourceUtils.getTitleByAqi(app, 300));
        assertEquals(app.getString(R.string.aqi_description_veryUnhealthy), ResourceUtils.getContentByAqi(app, 250));
        assertEquals(app.getString(R.string.aqi_description_good), ResourceUtils.getContentByAqi(app, 0));
    }

    /**
     * Zero, NaN and negative readings are left out, so of the six pollutants only PM2.5, NO₂ and
     * CO remain, in that order and with their units. A fresh CityWeather with no name set comes
     * out named "Current location", and its id, AQI and canUse flag carry over unchanged.
     */
    @Test
    public void onlyPositiveReadingsAreListedWithTheirUnits() {
        CityWeather city = new CityWeather();
        city.cityId = 4;
        city.weatherData.canUse = true;
        WeatherData.Aqi aqi = city.weatherData.currentConditions.aqi;
        aqi.aqi = 120;
        aqi.normal.pm25 = 35f;
        aqi.normal.pm10 = 0f;
        aqi.normal.o3 = Float.NaN;
        aqi.normal.so2 = -1f;
        aqi.normal.no2 = 12.5f;
        aqi.normal.co = 0.4f;

        AqiBean bean = AqiFactory.createAqiBeanFromCityWeather(app, city);
        assertEquals(4, bean.getCityId());
        assertEquals(120, bean.getAqi(), 0);
        assertEquals(true, bean.isCanUse());
        assertEquals("Current location", bean.getCityName());
        List<AqiItemBean> items = bean.getDataList();
        assertEquals(3, items.size());
        assertEquals("PM2.5 35.0 µg/m³", line(items.get(0)));
        assertEquals("NO₂ 12.5 ppb", line(items.get(1)));
        assertEquals("CO 0.4 ppm", line(items.get(2)));
    }

    private static String line(AqiItemBean item) {
        return item.getAqiTitle() + " " + item.getAqiContent() + " " + item.getAqiUnit();
    }

    /**
     * The form without text gives the locator dialog. Passing text gives the weather dialog
     * showing the first string, even with LOCATOR_DIALOG as the kind.
     */
    @Test
    public void loadingDialogsShowTheirKindAndText() {
        Dialog locator = DialogUtil.createLoadingDialog(app, DialogUtil.LOCATOR_DIALOG);
        assertNotNull(locator.findViewById(R.id.iv_location));
        assertNull(locator.findViewById(R.id.iv_weather));
        Dialog weather = DialogUtil.createLoadingDialog(app, DialogUtil.LOCATOR_DIALOG, "Fetching", "ignored");
        assertNotNull("text makes it the weather dialog", weather.findViewById(R.id.iv_weather));
        assertEquals("Fetching", ((TextView) weather.findViewById(R.id.content_text)).getText().toString());
    }
}
