/*
 * Fakes a GPS fix and the location permission on the Robolectric application, builds HomeActivity,
 * and pumps the main looper until the AQI grade has text. It then reads the city, the arc value,
 * the texts and the list rows from the home pager and draws the window into a bitmap. The text
 * helper serves both an activity and a view, and gives "" for a missing or non-text view, so a
 * page that failed to load still yields a full report.
 */
package com.renrafen.app.aqi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.app.aqi.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part of the start (run.sh): launches the manifest's launcher activity under
 * Robolectric, with the device at weatherdata.location (lat,lng; London when unset), lets the
 * loading settle, prints what the screen shows and writes a PNG of the window to target/home.png.
 * It asserts nothing and is no test: Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The property is split at the comma and each part trimmed, so "51.5, -0.1" also works. A
        // value without a comma throws at latLng[1].
        String[] latLng = System.getProperty("weatherdata.location", "51.5074,-0.1278").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        location.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // Both the permission and the last known fix are in place before the activity is built,
        // because setup() runs create, start and resume in one go.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Every 50 ms the main looper runs what has been posted to it, so results from background
        // loading reach the views. The loop ends when the grade has text or after 20 seconds. In
        // the second case the report just prints whatever is on screen.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The grade view lives inside a page, so it is searched for under the ViewPager, and
            // it is null until a page has been inflated.
            TextView grade = ((ViewPager) activity.findViewById(R.id.homeViewPager)).findViewById(R.id.aqiDetailGrade);
            if (grade != null && grade.getText().length() > 0) {
                break;
            }
        }
        // Advancing the looper clock by three seconds runs tasks posted with a delay, so the arc
        // value and other late updates are final before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View page = activity.findViewById(R.id.homeViewPager);
        System.out.println("City:        " + text(activity, R.id.homeCityName));
        View arc = page.findViewById(R.id.aqiDetailProgressBar);
        if (arc != null) {
            // The arc keeps its value in the private field currentValues rather than in a
            // TextView, so it is read by reflection. The field must be declared on the view's own
            // class, or NoSuchFieldException ends the run.
            Field value = arc.getClass().getDeclaredField("currentValues");
            value.setAccessible(true);
            System.out.println("AQI:         " + Math.round(value.getFloat(arc)));
        }
        System.out.println("Grade:       " + text(page, R.id.aqiDetailGrade));
        System.out.println("Description: " + text(page, R.id.aqiDetailDesc));
        System.out.println("Error view:  " + text(page, R.id.baseErrorMsg));
        RecyclerView rows = page.findViewById(R.id.aqiDetailRecyclerView);
        // Only rows that the RecyclerView has laid out as children are printed.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_aqi_title) + ": " + text(row, R.id.tv_aqi_content)
                    + " " + text(row, R.id.tv_aqi_unit));
        }

        // Any failure here, such as createBitmap rejecting a window of zero width or height, or a
        // missing target directory, is only reported, so the text above still stands.
        try {
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen:      " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("Screen:      not drawn (" + e + ")");
        }
    }

    /**
     * Finds the view by id from either an activity or a view.
     */
    private static CharSequence text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText() : "";
    }
}
