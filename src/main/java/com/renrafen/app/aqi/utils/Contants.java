/*
 * Holds shared constants: the privacy policy target opened from the home screen, a default city
 * name, and the home screen's starting background.
 */
package com.renrafen.app.aqi.utils;

import com.renrafen.app.aqi.R;

public class Contants {
    public static final String GOOGLE_PRIVACY_POLICY_URL = "https://www.weatherapp.example/privacy-policy.txt";
    public static final String DEFAULT_CITY_NAME = "";
    public static final int DEFAULT_BACKGROUND_RESOURCE = R.drawable.bg_0_50;

}
