/*
 * Keeps the ordered list of cities shown on the home screen and drives the home view from it.
 * Construction registers a weather observer with the shared manager and posts a two-second task to
 * hide the start page. initWeatherData loads the full list, while the observer appends or removes
 * single cities on add and delete events and tells the view which change happened. The activity's
 * adapter reads counts, ids and positions from this same list, and destory cancels the task and
 * unregisters the observer when the view goes away.
 */
package com.renrafen.app.aqi.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherObserverAdapter;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter {

    private static final String TAG = "HomePresenter";

    //与HomeActivity之间的处理请求及数据传递的View层的接口
    private IHomeView homeView;

    //home activity 所用的context
    private Context context;

    //获取城市天气数据、注册天气数据观察者的manager类
    private CityWeatherManager cityWeatherManager;

    //观察城市天气数据的监听器
    private CityWeatherObserverAdapter cityWeatherObserver;

    //所有城市的天气数据
    private final List<CityWeather> allCityWeather;

    //用来延时隐藏引导page。
    private Handler homeHandler = new Handler();

    /**
     * 构造器
     *
     * @param context
     * @param homeView
     */
    public HomePresenter(Context context, IHomeView homeView) {
        this.homeView = homeView;
        this.context = context;
        //初始化天气数据manager类
        cityWeatherManager = SDKContext.getInstance().getCityWeatherManager();
        //初始化观察者监听器，监听天气数据刷新指令
        initObserver();
        //初始化启动引导
        initStartPage();
        allCityWeather = new ArrayList<>();
    }

    /**
     * 初始化观察者监听器，监听天气数据刷新指令
     */
    private void initObserver() {
        cityWeatherObserver = new CityWeatherObserverAdapter() {
            @Override
            public void onCityWeatherChange(Context context, List<CityWeather> newDatas, int dataType, int opType, CityWeather newData) {
                super.onCityWeatherChange(context, newDatas, dataType, opType, newData);
                // The weather and warning callbacks only log or defer to the base adapter; no page
                // is refreshed from them here.
                Log.d(TAG, dataType + "onCityWeatherChange: " + opType);
            }

            @Override
            public void onCityChange(Context context, List<CityWeather> newDatas, int opType, CityWeather newData) {
                super.onCityChange(context, newDatas, opType, newData);
                Log.d(TAG, "onCityChange: " + opType);
                // 1: 添加城市, 2: 删除城市
                if (CityWeatherManager.OP_TYPE_ADD == opType) {
                    // The new city is appended at the end of the list, which is why the view then
                    // jumps to the last page.
                    addCity(newData);
                } else if (CityWeatherManager.OP_TYPE_DELETE == opType) {
                    // Deletion matches on the id of the event's city, not on the object itself.
                    int id = newData.cityId;
                    deleteCity(id);
                }
            }

            @Override
            public void onWeatherChange(Context context, List<CityWeather> newDatas, int opType, CityWeather newData) {
                super.onWeatherChange(context, newDatas, opType, newData);
                Log.d(TAG, "onWeatherChange: " + opType);
            }

            @Override
            public boolean onWeatherWarning(Context context, CityWeather cityWeather) {
                return super.onWeatherWarning(context, cityWeather);
            }
        };
        registerCityWeatherObserver();

    }

    /**
     * 初始化引导页面，显示2s
     */
    private void initStartPage() {
        //2s后隐藏
        homeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on a Handler bound to the constructing thread's looper, so this runs on
                // that thread; destory removes it before it can run on a cleared view.
                homeView.hideStartPage();
            }
        }, 2000);
    }

    /**
     * 注册天气观察者
     */
    public void registerCityWeatherObserver() {
        cityWeatherManager.registerCityWeatherObserver(context, cityWeatherObserver);
    }

    /**
     * 取消注册天气观察者
     */
    public void unRegisterCityWeatherObserver() {
        cityWeatherManager.unregisterCityWeatherObserver(context, cityWeatherObserver);
    }

    /**
     * 初始化所有天气信息
     */
    public void initWeatherData() {
        cityWeatherManager.getAllCityWeathers(new IDataResult<List<CityWeather>>() {
            @Override
            public void onResult(Context context, int resultCode, List<CityWeather> newData, Bundle requestBundle) {
                // -1 表示请求成功
                if (resultCode == IResultCode.RESULT_CODE_SUC) {
                    // Only resultCode -1 counts as success. A null list, or an answer that comes
                    // after destory, leaves the current cities unchanged; otherwise the list is
                    // replaced as a whole, not merged.
                    if(newData != null && homeView != null){
                        clearCity();
                        allCityWeather.addAll(newData);
                        // The list is rebuilt before this call because the adapter reads the count
                        // and ids from it during notifyDataSetChanged.
                        homeView.refreshAdapter();
                    }
                }
            }
        });
    }

    /**
     * 清空已有的城市数据
     */
    private void clearCity() {
        if (allCityWeather.size() > 0)
            allCityWeather.clear();
    }

    /**
     * 添加城市数据
     *
     * @param newData
     */
    private synchronized void addCity(CityWeather newData) {
        allCityWeather.add(newData);
        homeView.addCityFragment();
    }

    /**
     * 删除对应城市id的城市数据
     *
     * @param id
     */
    private synchronized void deleteCity(int id) {
        for (int i = 0; i < allCityWeather.size(); i++) {
            if(id == allCityWeather.get(i).cityId) {
                allCityWeather.remove(i);
                // Steps back after each removal so the element shifted into index i is also
                // checked. Every entry with the id goes: ids [3,5,5,7] with 5 deleted leaves
                // [3,7].
                i--;
            }
        }
        // The view is notified even when nothing matched, so it still refreshes and returns to the
        // first page.
        homeView.removeFragment();
    }

    /**
     * 销毁presenter
     */
    public void destory() {
        homeView = null;
        //移除handler的消息队列和回调事件，避免引起内存泄露
        homeHandler.removeCallbacksAndMessages(null);
        unRegisterCityWeatherObserver();
    }

    /**
     * 根据位置获取城市id
     *
     * @param pos
     * @return
     */
    public int getCityId(int pos) {
        // pos must lie in 0..getCityCount()-1; otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        return allCityWeather.get(pos).cityId;
    }

    /**
     * 返回当前城市个数
     *
     * @return
     */
    public int getCityCount() {
        return allCityWeather.size();
    }

    /**
     * 根据城市id 获取位置
     *
     * @param id
     * @return
     */
    public int getPosition(int id) {
        // Returns the first index with a matching city id; for example, ids [3,7,9] and id 7 give
        // 1.
        for (int i = 0; i < allCityWeather.size(); i++) {
            if (allCityWeather.get(i).cityId == id) {
                return i;
            }
        }
        // POSITION_NONE tells the pager the page's city is gone, so notifyDataSetChanged destroys
        // that fragment.
        return PagerAdapter.POSITION_NONE;
    }
}
