/*
 * Exercises the home screen under Robolectric. The tests cover the start page and location city
 * page, a city list that arrives after the screen is destroyed, the AQI detail at the device's
 * location, error and retry handling, swiping between city pages, and the privacy policy link.
 * Each test sets the device location or stored cities, builds HomeActivity, then polls with
 * waitFor until pages and their text arrive from the local server, since loading happens on
 * library background threads.
 */
package com.renrafen.app.aqi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.detail.AqiDetailFragment;
import com.renrafen.app.aqi.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    /**
     * Reads a TextView's text under any root view, such as a fragment's page. The overload further
     * down takes the activity instead.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the pager has pages and the current fragment has a view, then returns that
     * fragment, whose data may still be loading.
     */
    private static AqiDetailFragment page(HomeActivity activity) {
        ViewPager pager = activity.findViewById(R.id.homeViewPager);
        waitFor(() -> pager.getAdapter().getCount() > 0 && activity.getCurrentFragment() != null
                && activity.getCurrentFragment().getView() != null);
        return activity.getCurrentFragment();
    }

    /**
     * With Tokyo stored, the pager ends with two pages and the current page has city_id 0, the
     * location city. Its title becomes London, the device location AppTestBase sets. The start
     * page stays visible until two seconds of looper time have passed.
     */
    @Test
    public void startShowsTheLocationCityPageAndHidesTheStartPageAfterTwoSeconds() {
        addCity("Tokyo", 35.6762, 139.6503);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.homeViewPager);
        View startPage = activity.findViewById(R.id.homeStartPage);
        assertEquals(View.VISIBLE, startPage.getVisibility());

        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("the location city first", 0, activity.getCurrentFragment().getArguments().getInt("city_id"));
        waitFor(() -> "London".equals(text(activity, R.id.homeCityName)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, startPage.getVisibility());
    }

    /**
     * Calls the presenter's initWeatherData after the activity is paused and stopped, then
     * destroys it. The test passes if delivering the late city list throws nothing.
     */
    @Test
    public void aCityListArrivingAfterTheScreenClosesIsDropped() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        page(controller.get());
        // The presenter is a private field, so the test reaches it by reflection.
        Field presenter = HomeActivity.class.getDeclaredField("homePresenter");
        presenter.setAccessible(true);
        controller.pause().stop();
        ((HomePresenter) presenter.get(controller.get())).initWeatherData();
        controller.destroy();
        // Draining the library pool first lets the idle deliver whatever the late load posted to
        // the main looper after destroy.
        finishBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The device moves to Beijing before the activity is built, so the location page shows Beijing
     * with AQI 172. That value falls in the 150 to 200 band, which gives the Unhealthy grade and
     * the bg_150_200 background.
     */
    @Test
    public void cityPageShowsTheAqiWhereTheDeviceIs() throws Exception {
        setDeviceLocation(39.9042, 116.4074);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = page(activity).getView();
        waitFor(() -> !text(page, R.id.aqiDetailGrade).isEmpty());

        assertEquals("Unhealthy", text(page, R.id.aqiDetailGrade));
        assertEquals(app.getString(R.string.aqi_description_unhealthy), text(page, R.id.aqiDetailDesc));
        View arc = page.findViewById(R.id.aqiDetailProgressBar);
        // The arc's value is read from its private field currentValues by reflection.
        Field value = arc.getClass().getDeclaredField("currentValues");
        value.setAccessible(true);
        assertEquals(172, value.getFloat(arc), 0);
        assertEquals(View.VISIBLE, arc.getVisibility());
        assertEquals("Beijing", text(activity, R.id.homeCityName));
        assertEquals(R.drawable.bg_150_200, activity.getCurrentFragment().getPresenter().getBackgroundResource());

        // Six readings are listed, and 500 ms of looper time lets the grid lay out rows before
        // they are read by position. The first is PM2.5 in µg/m³ and the sixth is in ppm.
        RecyclerView grid = page.findViewById(R.id.aqiDetailRecyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("PM2.5", text(first, R.id.tv_aqi_title));
        assertEquals("85.0", text(first, R.id.tv_aqi_content));
        assertEquals("µg/m³", text(first, R.id.tv_aqi_unit));
        assertEquals("ppm", text(grid.getLayoutManager().findViewByPosition(5), R.id.tv_aqi_unit));
    }

    /**
     * Points the server property at an address where loading fails, so the first load shows the
     * error view, and refreshFailed(3) switches its message to "No network connection". With the
     * saved value restored, retry hides the error at once and loads grade Good. A later failure,
     * with data already shown, only toasts and leaves the grade and the hidden error view as they
     * were.
     */
    @Test
    public void aFailureBeforeDataShowsTheErrorViewRetryReloadsAndLaterFailuresOnlyToast() {
        String server = System.getProperty("weatherdata.server");
        System.setProperty("weatherdata.server", "http://127.0.0.1:1");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AqiDetailFragment fragment = page(activity);
        View error = fragment.getView().findViewById(R.id.baseLoadedError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Could not load the air quality", text(fragment.getView(), R.id.baseErrorMsg));
        fragment.refreshFailed(3);
        assertEquals("No network connection", text(fragment.getView(), R.id.baseErrorMsg));

        System.setProperty("weatherdata.server", server);
        fragment.getView().findViewById(R.id.baseRetry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitFor(() -> "Good".equals(text(fragment.getView(), R.id.aqiDetailGrade)));
        assertEquals(View.GONE, error.getVisibility());

        System.setProperty("weatherdata.server", "http://127.0.0.1:1");
        ShadowToast.reset();
        fragment.onRefresh();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Could not load the air quality", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Good", text(fragment.getView(), R.id.aqiDetailGrade));
    }

    /**
     * Stores Beijing and waits until the fragment at index 1, the Beijing page, has a presenter
     * with a city name. It then drags a full page width each way and checks that the settled page
     * sets the title and background.
     */
    @Test
    public void swipingMovesTitleAndBackgroundToTheSettledPage() {
        addCity("Beijing", 39.9042, 116.4074);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.homeViewPager);
        waitFor(() -> pager.getAdapter().getCount() == 2 && "London".equals(text(activity, R.id.homeCityName)));
        waitFor(() -> {
            AqiDetailFragment second = (AqiDetailFragment) activity.getSupportFragmentManager().getFragments().get(1);
            return second.getPresenter() != null && !second.getPresenter().getCityName().isEmpty();
        });

        swipe(pager, -pager.getWidth());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Beijing", text(activity, R.id.homeCityName));
        assertEquals(R.drawable.bg_150_200, activity.getCurrentFragment().getPresenter().getBackgroundResource());

        swipe(pager, pager.getWidth());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("London", text(activity, R.id.homeCityName));
    }

    /**
     * A drag by a whole page, so the pager settles on the next page at once.
     */
    private static void swipe(ViewPager pager, float by) {
        // A negative offset moves to the next page and a positive one back to the previous page.
        // The idle lets the main looper process the settled page before asserts read it.
        pager.beginFakeDrag();
        pager.fakeDragBy(by);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first click starts a VIEW intent for the policy URL. With checkActivities(true),
     * Robolectric rejects intents that no activity resolves, so the second click shows the screen
     * stays open when no browser handles the link.
     */
    @Test
    public void privacyPolicyOpensInABrowserAndNothingBreaksWithoutOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.homePrivacyPolicy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Contants.GOOGLE_PRIVACY_POLICY_URL, browser.getDataString());

        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.homePrivacyPolicy).performClick();
        assertTrue(!activity.isFinishing());
    }
}
