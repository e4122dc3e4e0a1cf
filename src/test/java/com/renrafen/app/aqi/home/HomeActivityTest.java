package com.renrafen.app.aqi.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renrafen.app.aqi.AppTestBase;
import com.renrafen.app.aqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    @Test
    public void startShowsTheLocationCityPageAndHidesTheStartPageAfterTwoSeconds() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.homeViewPager);
        View startPage = activity.findViewById(R.id.homeStartPage);
        assertEquals(View.VISIBLE, startPage.getVisibility());

        waitFor(() -> pager.getAdapter().getCount() == 1);
        TextView cityName = activity.findViewById(R.id.homeCityName);
        waitFor(() -> "London".contentEquals(cityName.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, startPage.getVisibility());
    }
}
