/*
 * Abstract base that joins the data-collection and observer contracts for element type T.
 * Subclasses must supply the backing AbsDataStorage for a Context.
 */
package com.renrafen.lib.weatherdata.manage;

import android.content.Context;

import com.renrafen.lib.weatherdata.cache.AbsDataStorage;
import com.renrafen.lib.weatherdata.interf.IDataCollection;
import com.renrafen.lib.weatherdata.interf.IDataObserver;

public abstract class AbsDataManager<T> implements IDataCollection<T>,IDataObserver<T> {

    /**
     * 获取数据缓存
     *
     * @return
     */
    protected abstract AbsDataStorage<T> getDataStorage(Context context);
}
