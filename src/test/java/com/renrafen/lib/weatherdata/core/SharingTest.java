/*
 * Checks how the library picks one main app among installed packages that carry its provider, and
 * that only the main app sends data sync broadcasts. Fake packages are built by carrier, each
 * exposing one exported provider backed by Unreachable, and are installed in Robolectric's package
 * manager. SDKContext.resetMainApp is called after each install so that the choice is made again.
 * syncBroadcasts reads every broadcast the shadow application has recorded so far, so its result
 * only grows during the test.
 */
package com.renrafen.lib.weatherdata.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends AppTestBase {

    /**
     * Another app's provider that does not answer.
     */
    public static class Unreachable extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query answers null. This is what makes a package carrying this provider
         * unreachable as a store, as the last add in the test relies on.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * The group ids of the data sync broadcasts sent so far.
     */
    private String syncBroadcasts() {
        // Joins the groupId extras of sync broadcasts with spaces. The trim drops the trailing
        // space, so one broadcast from this app reads "com.renrafen.app.aqi".
        StringBuilder groups = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.renrafen.lib.weatherdata.sync.Data".equals(intent.getAction())) {
                groups.append(intent.getStringExtra("groupId")).append(' ');
            }
        }
        return groups.toString().trim();
    }

    /**
     * Builds a package entry with one exported provider under the given authority. The main app
     * choice in this test turns on firstInstallTime.
     */
    private static PackageInfo carrier(String packageName, long firstInstallTime, String authority) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = packageName;
        provider.name = Unreachable.class.getName();
        provider.authority = authority;
        provider.exported = true;
        info.providers = new ProviderInfo[]{provider};
        return info;
    }

    @Test
    public void theAppInstalledFirstIsTheMainAppAndChangesAreBroadcastByIt() {
        SDKContentProvider.ContentProviderUriUtil uris = SDKContentProvider.ContentProviderUriUtil.getInstance(app);
        assertTrue("alone, this app is its own main app", uris.isMainApp(app));
        assertEquals("com.renrafen.app.aqi.SDKContentProvider", uris.getMainContentProviderConfig().mAuthority);

        CityWeatherManager manager = SDKContext.getInstance().getCityWeatherManager();
        CityData city = new CityData(app, false);
        city.showAddressName = "Tokyo";
        manager.addCityWeatherSync(city);
        assertEquals("com.renrafen.app.aqi", syncBroadcasts());

        // Sets this app's install time to 2000, so a package at 3000 is later and one at 1000 is
        // earlier.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 2000;
        shadowOf(app.getPackageManager()).installPackage(carrier("com.other.weather", 3000, "com.other.weather.SDKContentProvider"));
        // This package is older than this app but uses an authority of another form. The asserts
        // below show it is neither main nor listed.
        shadowOf(app.getPackageManager()).installPackage(carrier("com.other.clock", 1000, "com.other.clock.Provider"));
        // Without this reset, the new packages would not be weighed before isMainApp answers.
        SDKContext.resetMainApp();
        assertTrue("installed later", uris.isMainApp(app));
        // Lists the other carriers. A config's toString gives its package name here.
        List<SDKContentProvider.ContentProviderUriUtil.ContentProviderConfig> others = uris.getAllContentProviderConfig();
        assertEquals(1, others.size());
        assertEquals("com.other.weather", others.get(0).toString());

        // Install time 1000 is before this app's 2000, so this package becomes main, and its
        // package name becomes the sync group id.
        shadowOf(app.getPackageManager()).installPackage(carrier("com.first.weather", 1000, "com.first.weather.SDKContentProvider"));
        SDKContext.resetMainApp();
        assertFalse(uris.isMainApp(app));
        assertEquals("com.first.weather", SDKContext.getSDKSyncManager().getGroupId(app));
        city.showAddressName = "Paris";
        // The main app's provider returns null, so the add falls back to this app's own store and
        // still returns the city.
        assertEquals("the main app cannot be reached, so this app's store takes the city", "Paris",
                manager.addCityWeatherSync(city).cityData.showAddressName);
        // There is still one group id: the add made while this app was not main sent no sync
        // broadcast.
        assertEquals("only the main app broadcasts", "com.renrafen.app.aqi", syncBroadcasts());
    }
}
