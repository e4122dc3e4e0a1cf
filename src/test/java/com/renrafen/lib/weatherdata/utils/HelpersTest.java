/*
 * Exercises the helpers in the utils package under Robolectric, using the app context from
 * AppTestBase. It covers alert texts chosen by forecast icon, update age and daylight from
 * DateUtils, font loading through TypefaceLoader, per-widget preferences, toasts and
 * reflection-based JSON conversion by BeJSON. The strings and numbers in the asserts are the
 * behaviour these helpers must keep, so a wording or rounding change shows up here.
 */
package com.renrafen.lib.weatherdata.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTestBase {

    @Test
    public void alertTextsFollowTheForecastIcon() {
        // Icons 12, 23 and 25 map to rain, snow and hail texts, and the boolean picks "today" or
        // "tomorrow". An unknown icon such as 99 must fall back to the plain good-day line.
        assertEquals("Rain today: take an umbrella.", AlertUtils.getSmartHiContent(app, 12, true));
        assertEquals("Snow tomorrow: dress warmly.", AlertUtils.getSmartHiContent(app, 23, false));
        assertEquals("Hail today: keep the car under cover.", AlertUtils.getSmartHiContent(app, 25, true));
        assertEquals("Have a good day tomorrow.", AlertUtils.getSmartHiContent(app, 99, false));
    }

    @Test
    public void dateUtilsTellUpdateAgeAndDaylight() {
        WeatherData weather = new WeatherData(app);
        // Three hours and one minute ago must read "3 hours" and give an offset of 3, so the age
        // is counted in whole hours rounded down.
        weather.updateTime = System.currentTimeMillis() - 3 * 3600000L - 60000;
        assertEquals("Updated 3 hours ago", DateUtils.getLastUpdateTime(app, weather));
        assertEquals(3, DateUtils.getHourOffset(weather));
        // Five days is 120 hours, yet the expected offset is 23, so getHourOffset must cap the age
        // at 23.
        weather.updateTime = System.currentTimeMillis() - 5 * 86400000L;
        assertEquals(23, DateUtils.getHourOffset(weather));

        assertFalse("no forecast reads as night", DateUtils.isLight(app, weather, "12:00"));
        WeatherData.Day day = new WeatherData.Day(app);
        // Sunrise is set to 06:45 and sunset to 18:00 today. The asserts below need 06:10 and
        // 18:59 to be light, and 05:59 and 19:00 to be dark. So light is decided by hour, with
        // hours 6 through 18 both counting as day.
        day.sunriseMills = DateUtils.getTodayMills() + 6 * 3600000L + 45 * 60000L;
        day.sunsetMills = DateUtils.getTodayMills() + 18 * 3600000L;
        weather.dayForecast.add(day);
        assertTrue("the sunrise hour counts as day", DateUtils.isLight(app, weather, "06:10"));
        assertTrue(DateUtils.isLight(app, weather, "18:59"));
        assertFalse(DateUtils.isLight(app, weather, "19:00"));
        assertFalse(DateUtils.isLight(app, weather, "05:59"));
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(DateUtils.getTodayMills());
        // getTodayMills must be local midnight, which is checked as hour 0 in the default
        // calendar.
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), DateUtils.getCurrentDate());
    }

    @Test
    public void fontsLoadFromAssetsOnceEach() {
        TypefaceLoader loader = TypefaceLoader.getInstance(app);
        for (String name : Arrays.asList(TypefaceLoader.TYPEFACE_CLOCK_TEXT, TypefaceLoader.TYPEFACE_ROBOTO_REGULAR,
                TypefaceLoader.TYPEFACE_ROBOTO_LIGHT, TypefaceLoader.TYPEFACE_ROBOTO_BOLD, TypefaceLoader.TYPEFACE_ROBOTO_THIN,
                TypefaceLoader.TYPEFACE_UNIVERS_LT_STD, TypefaceLoader.TYPEFACE_ROBOTO_BOLD_CONDENSED,
                TypefaceLoader.TYPEFACE_ROBOTO_CONDENSED, TypefaceLoader.TYPEFACE_GAUTAMI,
                TypefaceLoader.TYPEFACE_ROBOTO_CONDENSED_ITALIC, TypefaceLoader.TYPEFACE_OSWALD_DEMI_BOLD,
                TypefaceLoader.TYPEFACE_OSWALD_REGULAR, TypefaceLoader.TYPEFACE_OSWALD_MEDIUM, TypefaceLoader.TYPEFACE_OSWALD_LIGHT)) {
            assertNotNull(name, loader.getTypefaceByName(name));
            // Two lookups must return the very same object, so each font is loaded once and then
            // reused; the name is used as the assertion message.
            assertSame(loader.getTypefaceByName(name), loader.getTypefaceByName(name));
        }
        // A file name the loader does not know gives null rather than an exception.
        assertNull(loader.getTypefaceByName("comic.ttf"));
        loader.recycle();
    }

    /**
     * Holds a boxed Integer and an enum to check that BeJSON writes the boxed number as a number
     * and the enum by its name.
     */
    public static class Reading {
        public Integer count = 3;
        public Thread.State state = Thread.State.NEW;
    }

    @Test
    public void preferencesToastsAndJson() throws Exception {
        // With nothing stored yet, the select mode reads as SELECT_MODE_NO_SELECT.
        assertEquals(Preferences.SELECT_MODE_NO_SELECT, Preferences.getSelectMode(app));
        Preferences.setSelectMode(app, Preferences.SELECT_MODE_SELECT_OK);
        assertEquals(Preferences.SELECT_MODE_SELECT_OK, Preferences.getSelectMode(app));
        assertEquals(app.getPackageName(), Preferences.getThemeForNotMainWidget(app));
        // The 24-hour flag of widget 7 reads false until that widget's set-time flag is also true.
        // Widget 8, which was never set, stays false, so both flags are kept per widget id.
        Preferences.set24FormatStat(app, true, 7);
        assertEquals("ignored until the widget's time is set", false, Preferences.get24FormatStat(app, 7));
        Preferences.setSetTimeStat(app, 7, true);
        assertEquals(true, Preferences.get24FormatStat(app, 7));
        assertEquals(false, Preferences.get24FormatStat(app, 8) && Preferences.getSetTimeStat(app, 8));

        // An empty text shows no toast. After two calls the latest toast has the second text.
        ToastUtil.showToast(app, "");
        assertEquals(0, ShadowToast.shownToastCount());
        ToastUtil.showToast(app, "first");
        ToastUtil.showToast(app, "second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        ToastUtil.destroy();

        // A CityData made with only the context must serialize with the default name "Current
        // location". Its lId must appear as a nested object whose l_id is -999.
        CityData city = new CityData(app);
        city.lat = 1.5;
        JSONObject json = BeJSON.obj2JSONObject(app, city);
        assertEquals(1.5, json.getDouble("lat"), 0);
        assertEquals("Current location", json.getString("cityName"));
        assertEquals(-999, json.getJSONObject("lId").getLong("l_id"));
        // A null element is skipped, so three elements give an array of two.
        assertEquals(2, BeJSON.obj2JSONArray(app, Arrays.asList(city, null, city)).length());
        JSONObject reading = BeJSON.obj2JSONObject(app, new Reading());
        assertEquals(3, reading.getInt("count"));
        assertEquals("NEW", reading.getString("state"));
        // Here only checks that logging with a title and several parts does not throw.
        LogUtil.logText(LogUtil.LOG_SYNC, "title", "a", "b");
    }
}
