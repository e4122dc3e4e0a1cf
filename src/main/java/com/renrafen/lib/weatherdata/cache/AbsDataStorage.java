package com.renrafen.lib.weatherdata.cache;

/**
 * The storage that an AbsDataManager keeps its data in.
 */
public abstract class AbsDataStorage<T> {
}
