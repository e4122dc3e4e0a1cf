/*
 * Exercises the city manager screen under Robolectric against the local test server. The tests
 * cover opening it from the home title, searching for and picking a city, ignoring a city already
 * listed, adding a city when the stored ones fail to load, and removing a city after a
 * confirmation. Each test builds activities, then uses waitFor to run the main looper while
 * library background work finishes. It then checks views, toasts, dialogs and the cities the city
 * manager stores. Row 0 is always the device location city, so added cities start at position 1.
 */
package com.renrafen.app.aqi.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.home.HomeActivity;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest extends AppTestBase {

    /**
     * Builds and fully starts the activity, then waits until the list gets its adapter, which
     * arrives asynchronously. It then runs 100 ms of looper time so rows are laid out before tests
     * look them up by position.
     */
    private CityManagerActivity open() {
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_city_manager);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Returns the laid-out view at a position, or null when the layout manager has not laid that
     * row out, which is why open() idles first.
     */
    private static View row(CityManagerActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_city_manager);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Reads the stored cities synchronously and returns their show names. The location city is one
     * of them, so a fresh test already counts 1.
     */
    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (CityWeather city : SDKContext.getInstance().getCityWeatherManager().getAllCityWeathersSync()) {
            names.add(city.cityData.showAddressName);
        }
        return names;
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, which is the results dialog, then
     * finds the ListView inside that dialog's window view tree.
     */
    private static ListView resultList() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth first for the first ListView and returns null when there is
     * none. The loop condition ends at once for views that are not ViewGroups.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Types the name, taps the search icon and picks result 0 from the dialog. The caller's
     * asserts tell whether that pick was stored.
     */
    private static void searchAndPickTheFirst(CityManagerActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.ed_search_city)).setText(name);
        activity.findViewById(R.id.iv_search).performClick();
        shadowOf(resultList()).performItemClick(0);
    }

    /**
     * With Tokyo stored before the home screen is built, the manager lists two rows: the location
     * city with the location icon and Tokyo with the remove icon. Both the back button and a tap
     * on a city name finish the screen.
     */
    @Test
    public void openedFromTheTitleListsTheStoredCitiesAndCloses() {
        addCity("Tokyo", 35.6762, 139.6503);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeCityNameLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CityManagerActivity.class.getName(), next.getComponent().getClassName());

        // open() builds a fresh activity instead of launching the captured intent, so the intent
        // check only proves that the title starts this screen.
        CityManagerActivity activity = open();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_city_manager)).getAdapter().getItemCount());
        assertEquals("Tokyo", ((TextView) row(activity, 1).findViewById(R.id.tv_city_manager_name)).getText().toString());
        ImageView locationIcon = row(activity, 0).findViewById(R.id.iv_city_manager_icon);
        ImageView removeIcon = row(activity, 1).findViewById(R.id.iv_city_manager_icon);
        assertEquals(R.drawable.ic_location, shadowOf(locationIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_remove_city, shadowOf(removeIcon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.ib_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        CityManagerActivity again = open();
        row(again, 1).findViewById(R.id.tv_city_manager_name).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Walks through the search box: an empty search toasts, the clear icon tracks whether there is
     * text, and an unknown name shows a loading dialog and then a "No city found" toast. A picked
     * result is stored and becomes a second home page that the pager moves to.
     */
    @Test
    public void searchingAndPickingACityStoresItAndAddsAHomePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.homeViewPager);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        CityManagerActivity activity = open();
        EditText box = activity.findViewById(R.id.ed_search_city);
        View clear = activity.findViewById(R.id.iv_clear_edit_content);

        // With an empty box the search only toasts, and the clear icon stays hidden until text is
        // typed.
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals("Type a city name to search", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, clear.getVisibility());
        box.setText("atlantis");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        box.setText("atlantis");
        activity.findViewById(R.id.iv_search).performClick();
        // Right after the tap, the latest dialog is the locator-style loading dialog, recognised
        // by its iv_location view, and it hides once the search answers.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(loading.findViewById(R.id.iv_location) != null);
        waitFor(() -> !loading.isShowing());
        assertEquals("No city found", ShadowToast.getTextOfLatestToast());

        // A name padded with spaces, sent through the keyboard's send action instead of the icon,
        // still gives two results, and the box is emptied once they show.
        box.setText(" New ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView results = resultList();
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("", box.getText().toString());
        // The idle lets the dialog's list lay out its child views before getChildAt reads them.
        // Each result shows the city with its country, while the stored name is the bare city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("New Delhi, India", ((TextView) results.getChildAt(1)).getText().toString());
        shadowOf(results).performItemClick(1);

        assertTrue(activity.isFinishing());
        assertTrue(stored().contains("New Delhi"));
        // The home pager grows from one page to two and lands on index 1, and the title follows
        // once that page's data loads.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> "New Delhi".equals(((TextView) home.findViewById(R.id.homeCityName)).getText().toString()));
    }

    /**
     * Picking Tokyo while Tokyo is already stored leaves the screen open and the store at two
     * cities.
     */
    @Test
    public void aCityAlreadyListedIsIgnoredAndAFailedSearchToasts() throws Exception {
        addCity("Tokyo", 35.6762, 139.6503);
        CityManagerActivity activity = open();
        searchAndPickTheFirst(activity, "tokyo");
        assertFalse(activity.isFinishing());
        assertEquals(2, stored().size());

        // serve() with no pairs gives a server that answers 404 for every path, so the next search
        // fails and toasts "No city found".
        serve();
        EditText box = activity.findViewById(R.id.ed_search_city);
        box.setText("tokyo");
        activity.findViewById(R.id.iv_search).performClick();
        waitFor(() -> "No city found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Emptying the CityWeatherMiddleware table makes the stored cities fail to load, yet picking
     * Tokyo still stores it and closes the screen.
     */
    @Test
    public void aCityCanStillBeAddedWhenTheStoredCitiesFailToLoad() {
        assertEquals(1, stored().size());
        LitePal.getDatabase().delete("CityWeatherMiddleware", null, null);
        CityManagerActivity activity = open();
        searchAndPickTheFirst(activity, "tokyo");
        assertTrue(activity.isFinishing());
        assertTrue(stored().contains("Tokyo"));
    }

    /**
     * Stores Tokyo and Paris and puts the home pager on its last page. Then the location row's
     * icon opens no dialog, cancelling the confirmation toasts "Cancel" and keeps all three
     * cities, and confirming drops Tokyo from the list, the store and the pager.
     */
    @Test
    public void removingAsksFirstThenDropsTheCityEverywhere() {
        addCity("Tokyo", 35.6762, 139.6503);
        addCity("Paris", 48.8566, 2.3522);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.homeViewPager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        CityManagerActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_city_manager);

        row(activity, 0).findViewById(R.id.iv_city_manager_icon).performClick();
        assertNull("the location city cannot be removed", ShadowDialog.getLatestDialog());

        row(activity, 1).findViewById(R.id.iv_city_manager_icon).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().size());

        row(activity, 1).findViewById(R.id.iv_city_manager_icon).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the removal to the list, which then shrinks from three rows to two.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, stored().size());
        assertFalse(stored().contains("Tokyo"));
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // After the pager shrinks from three pages to two, it shows page 0 rather than the last
        // page it was on.
        assertEquals(0, pager.getCurrentItem());
        // Paris moves up to row 1 once the list is laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Paris", ((TextView) row(activity, 1).findViewById(R.id.tv_city_manager_name)).getText().toString());
    }
}
