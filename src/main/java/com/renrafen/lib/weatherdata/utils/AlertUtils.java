/*
 * Maps a forecast weather icon code to a localized smart-report sentence, using either the today
 * or the tomorrow variant of one string-resource pair. The switch assigns icon codes to resource
 * pairs, and getString resolves whichever half of the pair the day flag selects.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import com.renrafen.lib.weatherdata.R;

public class AlertUtils {

    /**
     * Only the selected resource id is looked up; the other id in the pair is not resolved during
     * this call.
     */
    private static String getString(Context context, boolean isToday, int todayString,
            int tomorrowString) {
        return isToday ? context.getResources().getString(todayString)
                : context.getResources().getString(tomorrowString);
    }

    // iconId is the weather icon code of the forecast
    public static String getSmartHiContent(Context context, int iconId, boolean isToday) {
        String smartHiContent;
        // Any code not listed in a case, such as 1, 2 or a negative value, falls to the default
        // pair. For example, iconId 12 with isToday false resolves
        // smart_report_smarthi_content_rain_tomorrow.
        switch (iconId) {
            // The case labels are stacked without breaks, so every code listed here shares the
            // cloudy pair below.
            case 3:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
            case 38:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_cloudy_today,
                        R.string.smart_report_smarthi_content_cloudy_tomorrow);
                break;
            case 5:
            case 11:
            case 37:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_foggy_today,
                        R.string.smart_report_smarthi_content_foggy_tomorrow);
                break;
            case 12:
            case 13:
            case 18:
            case 39:
            case 40:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_rain_today,
                        R.string.smart_report_smarthi_content_rain_tomorrow);
                break;
            case 14:
            case 15:
            case 32:
            case 41:
            case 42:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_storm_today,
                        R.string.smart_report_smarthi_content_storm_tomorrow);
                break;
            case 16:
            case 17:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_thunder_today,
                        R.string.smart_report_smarthi_content_thunder_tomorrow);
                break;
            case 20:
            case 21:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_snow_today,
                        R.string.smart_report_smarthi_content_snow_tomorrow);
                break;
            // Code 23 selects the same snow pair as 20 and 21 but through its own case. Changing
            // the pair used by 20 and 21 leaves 23 unchanged unless this case is edited as well.
            case 23:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_snow_today,
                        R.string.smart_report_smarthi_content_snow_tomorrow);
                break;
            // Codes 25, 30 and 31 each map on their own to the hail, sweltering and freezing pairs
            // respectively.
            case 25:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_hail_today,
                        R.string.smart_report_smarthi_content_hail_tomorrow);
                break;
            case 26:
            case 29:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_sleet_today,
                        R.string.smart_report_smarthi_content_sleet_tomorrow);
                break;
            case 30:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_sweltering_today,
                        R.string.smart_report_smarthi_content_sweltering_tomorrow);
                break;
            case 31:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_freezing_today,
                        R.string.smart_report_smarthi_content_freezing_tomorrow);
                break;
            // The default branch needs no break because it is last. A case added below it would
            // need this branch to end with a break first.
            default:
                smartHiContent = getString(context, isToday,
                        R.string.smart_report_smarthi_content_default_today,
                        R.string.smart_report_smarthi_content_default_tomorrow);
        }
        return smartHiContent;
    }
}
