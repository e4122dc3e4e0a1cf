/*
 * Checks WeatherDataUnitManager: default units, setters that notify observers, persistence through
 * the content provider, sync after writes made elsewhere, versioned default units, and
 * WeatherDataUnitUtil's conversions and labels. freshManager clears the private static mInstance
 * and asks SDKContext again, so the new manager must reread the store. The recording observer logs
 * each change with its value and, for some kinds, its label, so one toString compare checks order
 * and content.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataUnitManagerTest extends AppTestBase {

    private final List<String> heard = new ArrayList<>();

    /**
     * Speed logs the raw resource id, temperature and pressure log the resolved label, and the
     * rest log only the value.
     */
    private final WeatherDataUnitManager.ConfigChangeObserver observer = new WeatherDataUnitManager.ConfigChangeObserver() {
        @Override
        public void onChangeSpeed(Context ctx, String value, int res_id) {
            heard.add("speed " + value + " " + res_id);
        }

        @Override
        public void onChangeTemp(Context ctx, String value, int res_id) {
            heard.add("temp " + value + " " + ctx.getString(res_id));
        }

        @Override
        public void onChangePres(Context ctx, String value, int res_id) {
            heard.add("pres " + value + " " + ctx.getString(res_id));
        }

        @Override
        public void onChangePrec(Context ctx, String value, int res_id) {
            heard.add("prec " + value);
        }

        @Override
        public void onChangeClock(Context ctx, String value, int res_id) {
            heard.add("clock " + value);
        }

        @Override
        public void onChangeDistance(Context ctx, String value, int res_id) {
            heard.add("distance " + value);
        }
    };

    /**
     * Each call yields a manager built from what is stored now, not one left over from an earlier
     * call.
     */
    private static WeatherDataUnitManager freshManager() throws Exception {
        Field instance = WeatherDataUnitManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SDKContext.getInstance().getWeatherConfig();
    }

    @Test
    public void unitsAreKeptThroughTheProviderAndObserversHearChanges() throws Exception {
        WeatherDataUnitManager manager = SDKContext.getInstance().getWeatherConfig();
        assertEquals("BFT", manager.getSpeedUnit());
        assertEquals("℃", manager.getTempUnit());
        assertEquals("Km", manager.getDistanceUnit());
        assertEquals("kPa", manager.getPresUnit());
        assertEquals("mm", manager.getPrecUnit());
        assertTrue(manager.isClock24Unit());

        manager.registerUnitObserver(app, observer);
        manager.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_F);
        manager.setPresUnit(WeatherDataUnitManager.PRES_UNIT_HPA);
        // Temperature and pressure are heard in the order set, each with its label, °F and hPa.
        assertEquals("[temp ℉ °F, pres hPa hPa]", heard.toString());
        manager.setSpeedUnit("furlongs per fortnight");
        // An unrecognised speed unit is stored as given but reads back as mps.
        assertEquals("unknown units read back as the default", "mps", manager.getSpeedUnit());

        WeatherDataUnitManager reloaded = freshManager();
        assertEquals("℉", reloaded.getTempUnit());
        assertEquals("hPa", reloaded.getPresUnit());

        heard.clear();
        reloaded.registerUnitObserver(app, observer);
        SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(app);
        // Reads the stored unit config through the provider, changes the clock and the update
        // time, and writes it back. The true argument marks the write as this app's own.
        WeatherDataUnit written = helper.getUnitConfig(app);
        written.setClock(WeatherDataUnitManager.CLOCK_12);
        written.setUpdateTime(1234567);
        helper.updateUnitConfig(app, written, true);
        assertTrue("a write marked as its own tells no one", heard.isEmpty());
        // The written update time is kept as given, not replaced on write.
        assertEquals("the change time sent is kept", 1234567, helper.getUnitConfig(app).getUpdateTime());
        // sync compares the store with the manager's values and reports only the clock change.
        reloaded.sync();
        assertEquals("[clock 12小时制]", heard.toString());
        // Counts provider change notifications. A second sync adds none because the stored time
        // already matches.
        int writes = shadowOf(app.getContentResolver()).getNotifiedUris().size();
        reloaded.sync();
        assertEquals("the time was kept, so a second sync writes nothing", writes,
                shadowOf(app.getContentResolver()).getNotifiedUris().size());
        assertTrue(!reloaded.isClock24Unit());

        reloaded.unregisterUnitObserver(app, observer);
        heard.clear();
        // After unregistering, a change reaches no observer.
        reloaded.setPrecUnit(WeatherDataUnitManager.PREC_UNIT_IN);
        assertTrue(heard.isEmpty());

        // Only the temperature callback acts: it removes this observer during the pass, before the
        // recording observer is reached.
        reloaded.registerUnitObserver(app, new WeatherDataUnitManager.ConfigChangeObserver() {
            public void onChangeSpeed(Context ctx, String value, int res_id) { }
            public void onChangeTemp(Context ctx, String value, int res_id) { reloaded.unregisterUnitObserver(ctx, this); }
            public void onChangePres(Context ctx, String value, int res_id) { }
            public void onChangePrec(Context ctx, String value, int res_id) { }
            public void onChangeClock(Context ctx, String value, int res_id) { }
            public void onChangeDistance(Context ctx, String value, int res_id) { }
        });
        reloaded.registerUnitObserver(app, observer);
        reloaded.setTempUnit(WeatherDataUnitManager.TEMP_UNIT_C);
        assertEquals("an observer leaving in its callback skips no other", "[temp ℃ °C]", heard.toString());
    }

    @Test
    public void defaultUnitsApplyOnlyWithAHigherVersion() throws Exception {
        // Version 1 sets kph. A second version 1 with mph is ignored. Version 2 with kt replaces
        // it, so only a higher version applies.
        WeatherDataUnit.setDefaultUnit(app, defaults(1, "kph"));
        assertEquals("kph", freshManager().getSpeedUnit());
        WeatherDataUnit.setDefaultUnit(app, defaults(1, "mph"));
        assertEquals("kph", freshManager().getSpeedUnit());
        WeatherDataUnit.setDefaultUnit(app, defaults(2, "kt"));
        assertEquals("kt", freshManager().getSpeedUnit());
    }

    /**
     * Builds defaults with the given version and speed, and all other units as the manager's
     * starting ones.
     */
    private static IUnitDeafult defaults(final int version, final String speed) {
        return new IUnitDeafult() {
            public int getVersion(Context context) { return version; }
            public String getSpeed(Context context) { return speed; }
            public String getTemp(Context context) { return "℃"; }
            public String getDistance(Context context) { return "Km"; }
            public String getPres(Context context) { return "kPa"; }
            public String getPrec(Context context) { return "mm"; }
            public String getClock24(Context context) { return "24小时制"; }
        };
    }

    @Test
    public void unitUtilConvertsAndNamesValues() {
        // Celsius to Fahrenheit keeps the whole part: 21 gives 69.8, read as 69, and -1 gives
        // 30.2, read as 30.
        assertEquals(69, WeatherDataUnitUtil.getTempVal(app, 21, "℉"));
        assertEquals(30, WeatherDataUnitUtil.getTempVal(app, -1, "℉"));
        assertEquals("°F", app.getString(WeatherDataUnitUtil.getTempRes(app, "℉")));
        assertEquals("°C", app.getString(WeatherDataUnitUtil.getTempRes(app, "℃")));
        // On the Beaufort scale 10 m/s is force 5 and 1.5 m/s is force 1.
        assertEquals(5, WeatherDataUnitUtil.getSpeedVal(app, 10, "BFT"), 0);
        assertEquals(1, WeatherDataUnitUtil.getSpeedVal(app, 1.5f, "BFT"), 0);
        assertEquals(19.4, WeatherDataUnitUtil.getSpeedVal(app, 10, "kt"), 0.001);
        assertEquals(35.8, WeatherDataUnitUtil.getSpeedVal(app, 10, "kph"), 0.1);
        assertEquals(22.3, WeatherDataUnitUtil.getSpeedVal(app, 10, "mph"), 0.1);
        // An unknown speed unit converts to 0.
        assertEquals(0, WeatherDataUnitUtil.getSpeedVal(app, 10, "?"), 0);
        // kPa to hPa multiplies by 10, so 101.325 becomes 1013.25.
        assertEquals(1013.25, WeatherDataUnitUtil.getPresVal(app, 101.325f, "hPa"), 0.001);
        // Millimetres to inches comes out rounded to two places: 25 mm is about 0.984 and reads
        // 0.98.
        assertEquals(0.98, WeatherDataUnitUtil.getPrecVal(app, 25, "in"), 0.001);
        // Kilometres to metres multiplies by 1000.
        assertEquals(3000, WeatherDataUnitUtil.getDistanceVal(app, 3, "m"), 0);
        // An unknown pressure unit has no label resource.
        assertEquals(WeatherDataUnitUtil.RES_NONE, WeatherDataUnitUtil.getPresRes(app, "psi"));
        assertEquals(R.string._lib_weatherdata_weatherunit_clock_auto, WeatherDataUnitUtil.getClockRes(app, "跟随系统"));
        // Degrees map to compass points and back: 45 is NE, and WSW is 247.5, eleven steps of
        // 22.5.
        assertEquals("NE", WeatherDataUnitUtil.getDirectionVal(app, "45"));
        assertEquals(247.5, WeatherDataUnitUtil.getDegreeFromDirection(app, "WSW"), 0);

        long now = System.currentTimeMillis();
        // Under a minute reads "just now", 90 s counts as 1 minute, whole days are counted, and
        // 400 days reads as a single space.
        assertEquals("Updated just now", WeatherDataUnitUtil.getLastUpateTime(app, now - 5000));
        assertEquals("Updated 1 minute ago", WeatherDataUnitUtil.getLastUpateTime(app, now - 90000));
        assertEquals("Updated 5 minutes ago", WeatherDataUnitUtil.getLastUpateTime(app, now - 5 * 60000));
        assertEquals("Updated 2 days ago", WeatherDataUnitUtil.getLastUpateTime(app, now - 2 * 86400000L));
        assertEquals(" ", WeatherDataUnitUtil.getLastUpateTime(app, now - 400 * 86400000L));
    }
}
