package com.renrafen.app.aqi;

import android.app.Application;
import android.content.Context;

import com.renrafen.lib.weatherdata.core.SDKContext;

import org.litepal.LitePal;

public class AqiApplication extends Application {

    /**
     * The weather-data library's content provider is created before onCreate, so the library and
     * its database get the context here.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKContext.init(this);
        LitePal.initialize(this);
    }
}
