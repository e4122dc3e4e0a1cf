/*
 * Shows one swipeable page per saved city and keeps the title bar's city name and background in
 * step with the page in view. HomePresenter owns the city list: the inner adapter reads count, ids
 * and positions from it, and the presenter calls back through IHomeView to refresh, append or
 * remove pages and to hide the start overlay. The title and background are refreshed both when the
 * pager comes to rest on a page and when a page fragment calls updateFragmentInfo. Tapping the
 * title opens city management, and the privacy link opens in a browser.
 */
package com.renrafen.app.aqi.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.city.CityManagerActivity;
import com.renrafen.app.aqi.detail.AqiDetailFragment;
import com.renrafen.app.aqi.detail.AqiDetailPresenter;
import com.renrafen.app.aqi.utils.Contants;
import com.renrafen.app.aqi.utils.ResourceUtils;
import com.renrafen.app.aqi.view.CirclePageIndicator;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

public class HomeActivity extends AppCompatActivity implements IHomeView, AqiDetailFragment.UpdateFragmentInfoListener {

    private static final String TAG = "HomeActivity";

    private Context mContext;
    //home activity 上的 Presenter
    private HomePresenter homePresenter;

    //标题栏
    private TextView homeCityName;
    private ViewPager homeViewPager;
    private ViewGroup homeStartPage;
    private TextView homePrivacyPolicy;
    private ImageView homeBg;

    private CirclePageIndicator homePageIndicator;

    //用来展示每个城市空气质量详情数据页面的 adapter
    private AqiDetailAdapter adapter;

    //用来过渡背景图片
    private int currentBgRes = Contants.DEFAULT_BACKGROUND_RESOURCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = HomeActivity.this;
        //初始化homeActivity 的Presenter
        initPresenter();
        //初始化View
        initView();
    }

    /**
     * 初始化 Presenter 并通过presenter初始化天气数据
     */
    private void initPresenter() {
        // The presenter is built before the views because the adapter created in initView reads
        // the city list from it. Building it also registers the weather observer and schedules the
        // start page to hide.
        homePresenter = new HomePresenter(mContext, HomeActivity.this);
        homePresenter.initWeatherData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //标题部分 包括城市名称、引导页面 start page、以及隐私政策
        homeCityName = (TextView) findViewById(R.id.homeCityName);
        homeViewPager = (ViewPager) findViewById(R.id.homeViewPager);
        homeStartPage = (ViewGroup) findViewById(R.id.homeStartPage);
        LinearLayout homeCityNameLayout = (LinearLayout) findViewById(R.id.homeCityNameLayout);
        homePrivacyPolicy = (TextView) findViewById(R.id.homePrivacyPolicy);
        homeBg = (ImageView) findViewById(R.id.homeBg);
        //页面指示器
        homePageIndicator = (CirclePageIndicator) findViewById(R.id.homePageIndicator);
        //设置viewPager的缓存页面数为10
        homeViewPager.setOffscreenPageLimit(10);
        //注册Adapter控制多个Fragment的界面显示
        adapter = new AqiDetailAdapter(getSupportFragmentManager());
        homeViewPager.setAdapter(adapter);

        //点击标题栏切换到城市管理Activity
        homeCityNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CityManagerActivity.class));
            }
        });

        //隐私政策下画线
        homePrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //点击隐私政策 跳转到浏览器查看隐私政策
        homePrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Contants.GOOGLE_PRIVACY_POLICY_URL));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can open the link, the click only logs the exception
                    // and shows the user nothing.
                    e.printStackTrace();
                }
            }
        });

        //homePageIndicator 设置关联HomeViewPager并且联动切换背景图片和城市名称
        homePageIndicator.setViewPager(homeViewPager);
        homePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at -1, which matches no scroll state, so no refresh happens until the pager
            // first reports a state.
            private int scrollState = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // If this fires while the pager is still settling, the guard below skips it, and
                // the refresh happens once the state turns idle.
                setSelectedPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                setSelectedPage();
            }

            // 滑动停止后根据当前显示的Fragment改变背景图片和城市名称
            private void setSelectedPage() {
                // Only a resting pager updates the title, so the name and background change once
                // per swipe rather than for each page passed on the way.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    AqiDetailFragment currentFragment = getCurrentFragment();
                    if(currentFragment != null){
                        AqiDetailPresenter presenter = currentFragment.getPresenter();
                        if(presenter != null){
                            refreshCityNameAndBg(presenter.getCityName(),presenter.getBackgroundResource());
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新城市名称和背景图片
     *
     * @param cityName
     * @param backgroundRes
     */
    @Override
    public void refreshCityNameAndBg(String cityName, int backgroundRes) {
        //设置城市名称
        homeCityName.setText(cityName);
        //背景图不同时过渡到新的背景图
        if (backgroundRes != currentBgRes) {
            // The cross-fade starts from the image tracked in currentBgRes, so each change fades
            // from the last one. For example, an AQI of 120 reported through updateFragmentInfo on
            // the default background fades bg_0_50 into bg_100_150 over 300 ms.
            Drawable beforeBg = getResources().getDrawable(currentBgRes);
            Drawable afterBg = getResources().getDrawable(backgroundRes);
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{beforeBg, afterBg});
            homeBg.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(300);
            // Recorded after the fade starts, so a repeat call with the same resource only sets
            // the name and leaves the image alone.
            currentBgRes = backgroundRes;
        }
    }

    /**
     * 添加城市页面
     */
    @Override
    public void addCityFragment() {
        // Notifying first means getCount already includes the new city. With three cities, the
        // pager then moves to position 2.
        adapter.notifyDataSetChanged();
        //将viewpager定位到最后一页也就是新增加的页面
        homeViewPager.setCurrentItem(adapter.getCount() - 1);
    }

    /**
     * 刷新Adapter
     */
    @Override
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 城市被删除后刷新页面并回到第一页
     */
    @Override
    public void removeFragment() {
        // Pages whose city id is no longer in the list get POSITION_NONE from getItemPosition, and
        // this refresh drops them.
        adapter.notifyDataSetChanged();
        homeViewPager.setCurrentItem(0);
    }

    /**
     * 隐藏引导界面
     */
    @Override
    public void hideStartPage() {
        homeStartPage.setVisibility(View.GONE);
    }


    /**
     * 程序退出，销毁presenter持有的View 和handler，避免内存泄露
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's view reference, cancels the pending start-page hide and
        // unregisters the weather observer. A city list that arrives later is dropped.
        homePresenter.destory();
    }
    /**
     * 获取当前显示的fragment
     *
     * @return
     */

    public AqiDetailFragment getCurrentFragment() {
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager id>:<item
        // id>. Because getItemId returns the city id, this lookup finds the fragment for the city
        // at the current position, or null if it has not been added. The presenter must hold a
        // city at that position.
        return (AqiDetailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeViewPager.getId() + ":" + homePresenter.getCityId(homeViewPager.getCurrentItem()));
    }

    /**
     * 根据所含城市Id的fragment管理类，返回fragment实例<br>
     */
    class AqiDetailAdapter extends FragmentPagerAdapter {
        public AqiDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 获取带有城市Id参数的fragment
         *
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment tagged with this position's item id exists yet. The new
            // fragment is created for that city id and reports its data back to this activity.
            AqiDetailFragment aqiDetailFragment = AqiDetailFragment.newInstance(homePresenter.getCityId(position));
            aqiDetailFragment.setListener(HomeActivity.this);
            return aqiDetailFragment;
        }

        /**
         * 将城市Id作为ItemId返回
         *
         * @param position
         * @return
         */
        @Override
        public long getItemId(int position) {
            // Using the city id as the item id ties each fragment and its tag to the city rather
            // than to its position, so after a deletion the remaining cities keep their existing
            // fragments.
            return homePresenter.getCityId(position);
        }


        /**
         * 返回管理的城市数目
         *
         * @return
         */
        @Override
        public int getCount() {
            return homePresenter.getCityCount();
        }

        /**
         * 根据城市Id获取fragment所在的位置
         *
         * @param object
         * @return
         */
        @Override
        public int getItemPosition(Object object) {
            AqiDetailFragment fragment = (AqiDetailFragment) object;
            // Reads the city id back from the fragment's arguments. The presenter maps it to the
            // city's current index, or to POSITION_NONE once the city has been deleted.
            int cityId = fragment.getArguments().getInt(AqiDetailFragment.BUNDLE_KEY_CITY_ID);
            return homePresenter.getPosition(cityId);
        }
    }

    /**
     * 当fragment初始化界面和刷新界面的时候，传递的相关空气质量和城市信息
     *
     * @param cityWeather
     */
    @Override
    public void updateFragmentInfo(CityWeather cityWeather) {
        //进行对Activity进行UI样式刷新,包括标题栏的城市名称和背景
        refreshCityNameAndBg(cityWeather.cityData.showAddressName, ResourceUtils.getBgByAqi(cityWeather.weatherData.currentConditions.aqi.aqi));
    }
}
