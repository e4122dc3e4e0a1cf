/*
 * Maps an air-quality index to a home background image, a level title and a description text, each
 * through a chain of lower-bound thresholds checked from the highest down.
 */
package com.renrafen.app.aqi.utils;

import android.content.Context;
import android.content.res.Resources;

import com.renrafen.app.aqi.R;

public class ResourceUtils {

    public static int getBgByAqi(float aqi) {
        // Eleven bands, each 50 wide with an inclusive lower bound. For example, 275 gives
        // bg_250_300, exactly 50 gives bg_50_100, 500 or more gives bg_500_, and anything below
        // 50, including negatives, gives bg_0_50.
        return aqi >= 500 ? R.drawable.bg_500_ :
                aqi >= 450 ? R.drawable.bg_450_500 :
                        aqi >= 400 ? R.drawable.bg_400_450 :
                                aqi >= 350 ? R.drawable.bg_350_400 :
                                        aqi >= 300 ? R.drawable.bg_300_350 :
                                                aqi >= 250 ? R.drawable.bg_250_300 :
                                                        aqi >= 200 ? R.drawable.bg_200_250 :
                                                                aqi >= 150 ? R.drawable.bg_150_200 :
                                                                        aqi >= 100 ? R.drawable.bg_100_150 :
                                                                                aqi >= 50 ? R.drawable.bg_50_100 :
                                                                                        R.drawable.bg_0_50;
    }


    /**
     * 根据空气质量指数返回对应的等级标题
     *
     * @param context
     * @param aqi
     * @return
     */
    public static String getTitleByAqi(Context context, float aqi) {
        Resources resources = context.getResources();
        // Six levels cut at 50, 100, 150, 200 and 300, coarser than the backgrounds; for example,
        // 149.9 gives aqi_lightUnhealthy and 150 gives aqi_unhealthy.
        return aqi >= 300 ? resources.getString(R.string.aqi_hazardous) :
                aqi >= 200 ? resources.getString(R.string.aqi_veryUnhealthy) :
                        aqi >= 150 ? resources.getString(R.string.aqi_unhealthy) :
                                aqi >= 100 ? resources.getString(R.string.aqi_lightUnhealthy) :
                                        aqi >= 50 ? resources.getString(R.string.aqi_moderate) :
                                                resources.getString(R.string.aqi_good);
    }

    public static String getContentByAqi(Context context, float aqi) {
        Resources resources = context.getResources();
        // Uses the same cut points as getTitleByAqi, so a title and its description belong to the
        // same level; change both together.
        return aqi >= 300 ? resources.getString(R.string.aqi_description_hazardous) :
                aqi >= 200 ? resources.getString(R.string.aqi_description_veryUnhealthy) :
                        aqi >= 150 ? resources.getString(R.string.aqi_description_unhealthy) :
                                aqi >= 100 ? resources.getString(R.string.aqi_description_lightUnhealthy) :
                                        aqi >= 50 ? resources.getString(R.string.aqi_description_moderate) :
                                                resources.getString(R.string.aqi_description_good);
    }
}
