/*
 * Declares the home screen operations: title and background refresh, page list changes, and hiding
 * the start page.
 */
package com.renrafen.app.aqi.home;

import com.renrafen.app.aqi.base.IBaseView;

public interface IHomeView extends IBaseView{
    void refreshCityNameAndBg(final String cityName, final int backgroundRes);
    void addCityFragment();
    void refreshAdapter();
    void removeFragment();
    void hideStartPage();
}
