package com.renrafen.lib.weatherdata.interf;

import android.content.Context;

import java.util.List;

/**
 * Collection of items of type T. Lookups take a T as their own key, so a caller passes a partly
 * filled T to find the stored one.
 */
public interface IDataCollection<T> {

    /**
     * 获取单个数据
     * @param context
     * @param key
     * @return 不存在返回null
     */
    T      getData(Context context, T key);

    /**
     * 获取全部数据
     *
     * @param context
     * @return 不存在返回空List
     */
    List<T>  getDatas(Context context);

    /**
     * 增加一个数据
     * @param context
     * @param data
     */
    T    addData(Context context, T data);

    /**
     * 删除一个数据
     * @param context
     * @param data
     * @return
     */
    boolean    delData(Context context, T data);

    /**
     * 更新一个数据
     * @param context
     * @param data
     * @return
     */
    T     updateData(Context context, T data);

    /**
     * 是否包含这个object
     * @param context
     * @param data
     * @return
     */
    boolean   contains(Context context, T data);

    /**
     * 直接设置缓存集合
     */
    boolean setDatas(Context context, List<T> data);

    /**
     * 清空数据
     * @param context
     * @return
     */
    boolean     clear(Context context);
}
