/*
 * Shows one city's air quality: an arc gauge with the AQI, a grade and description text, and a
 * two-column grid of detail items, with pull-to-refresh and an error panel with a retry button.
 * setUpView binds the views and listeners. setUpData reads the city id from the arguments and asks
 * a new AqiDetailPresenter for data, and the presenter answers through refreshSucceed or
 * refreshFailed. Pull-to-refresh and the retry button both end in presenter.refreshAqiData. After
 * the first success, the inherited isDataInitialized flag keeps later failures from covering the
 * shown data with the error panel.
 */
package com.renrafen.app.aqi.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.adapter.AqiAdapter;
import com.renrafen.app.aqi.base.BaseFragment;
import com.renrafen.app.aqi.utils.DataUtils;
import com.renrafen.app.aqi.utils.ResourceUtils;
import com.renrafen.app.aqi.view.ColorArcProgressBar;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.interf.IResultCode;

public class AqiDetailFragment extends BaseFragment implements IAqiDetailView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key written by newInstance and read in setUpData.
     */
    public static final String BUNDLE_KEY_CITY_ID = "city_id";
    private final int GRID_SPAN_COUNT = 2;

    //标题以及对空气质量的描述
    private ColorArcProgressBar aqiDetailProgressBar;
    private TextView aqiDetailDesc;
    private TextView aqiDetailGrade;


    private RecyclerView aqiDetailRecyclerView;
    private SwipeRefreshLayout aqiDetailRefreshLayout;


    private AqiDetailPresenter presenter;
    private ViewGroup baseLoadedError;
    private TextView baseRetry;
    private TextView baseErrorMsg;

    /**
     * Optional. It is set through setListener and is told about each successful load while the
     * fragment is visible.
     */
    private UpdateFragmentInfoListener listener;

    public interface UpdateFragmentInfoListener {
        void updateFragmentInfo(CityWeather cityWeather);
    }

    public AqiDetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setUpView() {
        // With attachToRoot true the inflater returns parentView itself, so the lookups below
        // search everything under parentView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_aqi_detail, parentView, true);
        aqiDetailProgressBar = (ColorArcProgressBar) contentView.findViewById(R.id.aqiDetailProgressBar);
        aqiDetailGrade = (TextView) contentView.findViewById(R.id.aqiDetailGrade);
        aqiDetailDesc = (TextView) contentView.findViewById(R.id.aqiDetailDesc);

        aqiDetailRecyclerView = (RecyclerView) contentView.findViewById(R.id.aqiDetailRecyclerView);
        aqiDetailRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.aqiDetailRefreshLayout);
        aqiDetailRefreshLayout.setOnRefreshListener(this);

        aqiDetailRecyclerView.setLayoutManager(new GridLayoutManager(context, GRID_SPAN_COUNT));

        baseLoadedError = (ViewGroup) contentView.findViewById(R.id.baseLoadedError);
        baseRetry = (TextView) contentView.findViewById(R.id.baseRetry);
        baseErrorMsg = (TextView) contentView.findViewById(R.id.baseErrorMsg);
        baseRetry.setOnClickListener(this);

    }

    @Override
    protected void setUpData() {
        // Reads the id stored by newInstance. Bundle.getInt gives 0 if the key is absent, so the
        // fragment should be created through newInstance.
        int cityId = getArguments().getInt(BUNDLE_KEY_CITY_ID);
        presenter = new AqiDetailPresenter(context, cityId, this);
        presenter.initWeatherData();
    }


    public static AqiDetailFragment newInstance(int cityId) {
        AqiDetailFragment aqiDetailFragment = new AqiDetailFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_CITY_ID, cityId);
        aqiDetailFragment.setArguments(args);
        return aqiDetailFragment;
    }

    @Override
    public void refreshSucceed(CityWeather cityWeather) {
        setLoadingProgressBarVisible(View.GONE);
        hideLoadedError();

        // The gauge, grade, description and grid all come from this one AQI record; DataUtils
        // builds the grid items from the same record.
        WeatherData.Aqi weatherDataAqi = cityWeather.weatherData.currentConditions.aqi;

        float aqi = weatherDataAqi.aqi;

        aqiDetailProgressBar.setVisibility(View.VISIBLE);
        aqiDetailProgressBar.setCurrentValues(aqi);

        AqiAdapter aqiAdapter = new AqiAdapter(context, DataUtils.generateAqiItemList(context, weatherDataAqi));
        aqiDetailDesc.setText(ResourceUtils.getContentByAqi(context, aqi));
        aqiDetailRecyclerView.setAdapter(aqiAdapter);
        aqiDetailRefreshLayout.setRefreshing(false);

        aqiDetailGrade.setText(ResourceUtils.getTitleByAqi(context, aqi));

        // Marks data as shown so that refreshFailed only toasts from now on. The listener is told
        // only when one is set and the fragment is visible to the user.
        isDataInitialized = true;
        if (listener != null && isVisibleToUser) {
            listener.updateFragmentInfo(cityWeather);
        }

    }

    @Override
    public void refreshFailed(int resultCode) {
        aqiDetailRefreshLayout.setRefreshing(false);

        // Example: a first load failing with the network code shows the panel with network_error
        // plus a toast. After a success, a failed swipe refresh only toasts and keeps the old
        // data.
        if (!isDataInitialized) {
            showLoadingError(resultCode);
        }

        Toast.makeText(context, R.string.load_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        presenter.refreshAqiData();
    }

    private void showLoadingError(int resultCode) {
        setLoadingProgressBarVisible(View.GONE);

        // 3: network error result code
        if (resultCode == IResultCode.RESULT_CODE_ERROR_NET) {
            baseErrorMsg.setText(R.string.network_error);
        } else {
            baseErrorMsg.setText(R.string.load_error);
        }
        baseLoadedError.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏加载失败界面
     */
    private void hideLoadedError() {
        baseLoadedError.setVisibility(View.GONE);
    }

    /**
     * Shows the loading indicator and hides the error panel before asking the presenter for an
     * update. The result comes back through refreshSucceed or refreshFailed.
     */
    private void startRetry() {
        setLoadingProgressBarVisible(View.VISIBLE);
        baseLoadedError.setVisibility(View.GONE);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseRetry:
                startRetry();
                break;
            default:
                break;
        }
    }

    public AqiDetailPresenter getPresenter() {
        return presenter;
    }

    public void setListener(UpdateFragmentInfoListener listener) {
        this.listener = listener;
    }

}
