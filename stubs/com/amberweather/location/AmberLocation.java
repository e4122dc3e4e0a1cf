/*
 * Stand-in for the maker's location library (com.amberweather.location), which no registry
 * serves: a device location with the names of the place it lies in.
 */
package com.amberweather.location;

import android.location.Location;

public class AmberLocation extends Location {

    private final String mCityName;
    private final String mLongName;
    private final String mShownAddressName;

    public AmberLocation(Location location, String cityName, String longName, String shownAddressName) {
        super(location);
        mCityName = cityName;
        mLongName = longName;
        mShownAddressName = shownAddressName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getLongName() {
        return mLongName;
    }

    public String getShownAddressName() {
        return mShownAddressName;
    }
}
