package com.renrafen.lib.weatherdata.core.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amberweather.location.AmberLocation;
import com.amberweather.location.OKHttpGetClientUtil;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataFactory;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.util.List;

/**
 * Where the device is: its last known location, named by reverse geocoding.
 */
public class AddressUtil {

    private static final String GEOCODE_BY_LATLNG_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";

    /**
     * Reports on a background thread: -1 with the address, or 1 (IResultCode) with null when the
     * device has no location or no name is found for it.
     */
    public static void getAddress(final Context context, final int tries, final IDataResult<AmberLocation> result) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                AmberLocation location = getAddressSync(context, tries);
                result.onResult(context, location != null ? IResultCode.RESULT_CODE_SUC : IResultCode.RESULT_CODE_ERROR_UNKNOWN, location, null);
            }
        });
    }

    /**
     * The address of the device's newest last known location, or null. The name lookup is tried
     * up to tries times.
     */
    public static AmberLocation getAddressSync(Context context, int tries) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location device = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (device == null || location.getTime() > device.getTime())) {
                    device = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (device == null) {
            return null;
        }
        String url = GEOCODE_BY_LATLNG_URL + device.getLatitude() + "," + device.getLongitude();
        for (int i = 0; i < tries; i++) {
            String json = OKHttpGetClientUtil.getDataStringFromUrl(url);
            List<CityData> cities = CityDataFactory.creatorDatas(context, json);
            if (cities != null && !cities.isEmpty()) {
                CityData city = cities.get(0);
                return new AmberLocation(device, city.cityName, city.longName, city.showAddressName);
            }
        }
        return null;
    }
}
