/*
 * Listener contract for a data set. DataObserverListener callbacks are registered and unregistered
 * per Context, and notifiDataChange passes one of the DATA_CHANGE_* codes together with the
 * initial, added and removed item lists.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.Context;

import java.util.List;

/**
 * 数据管理的监听
 */
public interface IDataObserver<T> {

    int DATA_CHANGE_INIT = 0;//初始化
    int DATA_CHANGE_ADD = 1;//增加数据
    int DATA_CHANGE_DEL = 2;//删除数据
    int DATA_CHANGE_UPDATE = 3;//修改数据
    int DATA_CHANGE_SET = 4;//直接setList
    int DATA_CHANGE_CLEAR = 5;//清空所有数据

    interface DataObserverListener<T> {
        void onDataChange(Context context, int eventCode, List<T> initDatas, List<T> newDatas, List<T> delDatas);
    }

    void    registerDataObserver(Context context, DataObserverListener<T> dataObserver);
    void    unregisterDataObserver(Context context, DataObserverListener<T> dataObserver);
    void    notifiDataChange(Context context, int eventCode, List<T> initDatas, List<T> newDatas, List<T> delDatas);

}
