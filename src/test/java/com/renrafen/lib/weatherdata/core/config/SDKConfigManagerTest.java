/*
 * Checks the auto location and weather update intervals: their defaults, the interval table with
 * its labels, persistence across a new manager, and observer callbacks. The private static
 * mInstance is cleared by reflection so that getSDKConfig builds a manager that must reread the
 * stored values. A write through ContentProviderHelper is then used to show that an outside change
 * reaches observers only when sync is called.
 */
package com.renrafen.lib.weatherdata.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigManagerTest extends AppTestBase {

    /**
     * Each callback is recorded as "location ms" or "weather ms" in call order, so comparing
     * toString checks both order and values.
     */
    private final List<String> heard = new ArrayList<>();
    private final SDKConfigManager.ConfigChangeObserver observer = new SDKConfigManager.ConfigChangeObserver() {
        @Override
        public void onChangeAutoLocationConfig(Context context, long value) {
            heard.add("location " + value);
        }

        @Override
        public void onChangeAutoUpdateWeatherConfig(Context context, long value) {
            heard.add("weather " + value);
        }
    };

    @Test
    public void intervalsAreKeptAndObserversHearChanges() throws Exception {
        SDKConfigManager manager = SDKContext.getInstance().getSDKConfig();
        assertEquals(15 * 60000L, manager.getAutoLocationConfig(app));
        assertEquals(30 * 60000L, manager.getAutoUpdateWeatherConfig(app));
        // Intervals and labels are parallel arrays: index 1 is one hour (3600000 ms), 2 is three
        // hours and 3 is six hours.
        long[] intervals = manager.getUpdateWeatherIntervalsMills();
        int[] labels = manager.getUpdateWeatherIntervalsRes();
        assertEquals(intervals.length, labels.length);
        assertEquals(3 * 3600000L, intervals[2]);
        assertEquals("3 hours", app.getString(labels[2]));
        assertEquals(6 * 3600000L, intervals[3]);

        manager.registerConfigObserver(app, observer);
        // Registering the same observer twice still yields one callback per change, as the next
        // assert shows.
        manager.registerConfigObserver(app, observer);
        manager.setAutoUpdateWeatherConfig(app, intervals[1]);
        assertEquals("[weather 3600000]", heard.toString());
        // This setter takes no context, yet the observer is still told the new 300000 ms.
        manager.setAutoLocationConfig(5 * 60000L);
        assertEquals("[weather 3600000, location 300000]", heard.toString());

        // Clearing the singleton forces the next getSDKConfig to build a manager from stored
        // values.
        Field instance = SDKConfigManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SDKConfigManager reloaded = SDKContext.getInstance().getSDKConfig();
        assertEquals(3600000L, reloaded.getAutoUpdateWeatherConfig(app));
        assertEquals(300000L, reloaded.getAutoLocationConfig(app));

        heard.clear();
        reloaded.registerConfigObserver(app, observer);
        SDKConfigUnit other = new SDKConfigUnit();
        other.setAutoLocationTime(300000L);
        other.setUpdateWeatherTime(intervals[3]);
        // The true argument marks the write as this app's own, and no observer hears it right
        // away.
        new SDKContentProvider.ContentProviderHelper(app).updateSDKConfig(app, other, true);
        assertTrue(heard.isEmpty());
        // sync rereads the stored config and reports only what changed. Location was written as
        // 300000, the same as before, so only the weather callback fires, with 21600000.
        reloaded.sync();
        assertEquals("[weather 21600000]", heard.toString());
        assertEquals(intervals[3], reloaded.getAutoUpdateWeatherConfig(app));

        reloaded.unregisterConfigObserver(app, observer);
        // This observer removes itself inside its callback, and it is registered before the
        // recording observer.
        reloaded.registerConfigObserver(app, new SDKConfigManager.ConfigChangeObserver() {
            public void onChangeAutoLocationConfig(Context context, long value) { reloaded.unregisterConfigObserver(context, this); }
            public void onChangeAutoUpdateWeatherConfig(Context context, long value) { }
        });
        reloaded.registerConfigObserver(app, observer);
        heard.clear();
        reloaded.setAutoLocationConfig(15 * 60000L);
        // Removing an observer during the notify pass must not push the next observer out of that
        // pass.
        assertEquals("an observer leaving in its callback skips no other", "[location 900000]", heard.toString());
    }
}
