/*
 * Helpers for weather warnings: they format a warning time for display in the device's 12- or
 * 24-hour style and check whether such a time has passed. They also map a two-letter warning type
 * to a localized string and a one-letter grade to a color resource. Both time helpers expect
 * "yyyy-MM-dd HH:mm:ss" text, parsed in the default time zone, and on unparsable input they print
 * the error and return a fallback instead of throwing. The class also declares constants for
 * intent extras, action names and notification ids.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renrafen.lib.weatherdata.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WarningUtil {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, which fits in int arithmetic.
     */
    public static final long HOUR = 60 * 60 * 1000;
    public static final String WEATHER_WARN_ID = "warn_id";

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_GRADE = "grade";
    private static String NOTIFICATION_WARN_CLICK_ACTION_CLICK =
            "notification.action.weather_warning_click";
    private static String NOTIFICATION_WARN_CLICK_ACTION_CANCEL =
            "notification.action.weather_warning_cancel";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CANCEL = "cancel";

    /**
     * The two ids differ (2 and 3), so Android treats them as separate notifications that do not
     * replace each other.
     */
    public static int NOTIFICATION_ID_WARN = 2;
    public static int NOTIFICATION_ID_CLICK = 3;

    /**
     * Builds the date part from the parsed fields with a leading space and no zero padding.
     * getDate() gives the day of month, and getMonth() counts from 0, hence the + 1. For day 5 of
     * month 3 the text starts " 5/3/", followed by the four-digit year and a space. If parsing
     * fails the stack trace is printed and "" is returned.
     */
    public static String getFormatTime(Context context , String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date date = sdf.parse(time);
            result = " " + date.getDate()
                    + "/" + (date.getMonth() + 1) + "/"
                    + String.format("%tY", date) + " ";
            // Devices set to 24-hour get %tR, such as 14:07. Others get %tI (01–12, zero-padded),
            // the minutes and the marker, giving "02:07 PM". %tp is forced to English and
            // upper-cased, so the marker is AM or PM in any locale.
            if (DateFormat.is24HourFormat(context)) {
                result += String.format("%tR", date);
            } else {
                result += String.format("%tI", date) + ":"
                        + String.format("%tM", date) + " "
                        + String.format(Locale.ENGLISH, "%tp", date).toUpperCase();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when now is strictly later than the parsed time. Equal times, null or empty input
     * and unparsable text all give false.
     */
    public static boolean compareTime(String time) {
        boolean result = false;
        if (!TextUtils.isEmpty(time)) {
            // Created per call; SimpleDateFormat instances are not thread-safe, so a shared one
            // would need locking.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(time);

                if (System.currentTimeMillis() > date.getTime()) {
                    result = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks up the display string for a two-letter warning code. Codes outside the listed cases
     * give null, so callers must handle a missing explanation, and a null type throws
     * NullPointerException from the string switch. Matching is case-sensitive, so "th" gives null.
     */
    public static String getTypeExplanation(Resources resources,
                                            String type) {
        String explanation = null;
        switch (type) {
            case "TH":
                explanation = resources.getString(R.string.wearther_warning_th);
                break;
            case "TL":
                explanation = resources.getString(R.string.wearther_warning_tl);
                break;
            case "FO":
                explanation = resources.getString(R.string.wearther_warning_fo);
                break;
            case "IC":
                explanation = resources.getString(R.string.wearther_warning_ic);
                break;
            case "RA":
                explanation = resources.getString(R.string.wearther_warning_ra);
                break;
            case "SN":
                explanation = resources.getString(R.string.wearther_warning_sn);
                break;
            case "TS":
                explanation = resources.getString(R.string.wearther_warning_ts);
                break;
            case "WI":
                explanation = resources.getString(R.string.wearther_warning_wi);
                break;
            case "AQ":
                explanation = resources.getString(R.string.wearther_warning_aq);
                break;
            case "AS":
                explanation = resources.getString(R.string.wearther_warning_as);
                break;
            case "AV":
                explanation = resources.getString(R.string.wearther_warning_av);
                break;
            case "TU":
                explanation = resources.getString(R.string.wearther_warning_tu);
                break;
            case "DU":
                explanation = resources.getString(R.string.wearther_warning_du);
                break;
            case "EA":
                explanation = resources.getString(R.string.wearther_warning_ea);
                break;
            case "FD":
                explanation = resources.getString(R.string.wearther_warning_fd);
                break;
            case "FL":
                explanation = resources.getString(R.string.wearther_warning_fl);
                break;
            case "HW":
                explanation = resources.getString(R.string.wearther_warning_hw);
                break;
            case "UV":
                explanation = resources.getString(R.string.wearther_warning_uv);
                break;
            case "LW":
                explanation = resources.getString(R.string.wearther_warning_lw);
                break;
            case "SM":
                explanation = resources.getString(R.string.wearther_warning_sm);
                break;
            case "VO":
                explanation = resources.getString(R.string.wearther_warning_vo);
                break;
            case "IM":
                explanation = resources.getString(R.string.wearther_warning_im);
                break;
            case "CE":
                explanation = resources.getString(R.string.wearther_warning_ce);
                break;
            case "CD":
                explanation = resources.getString(R.string.wearther_warning_cd);
                break;
            case "EV":
                explanation = resources.getString(R.string.wearther_warning_ev);
                break;
            case "HM":
                explanation = resources.getString(R.string.wearther_warning_hm);
                break;
            case "RH":
                explanation = resources.getString(R.string.wearther_warning_rh);
                break;
            case "SP":
                explanation = resources.getString(R.string.wearther_warning_sp);
                break;
            case "OT":
                explanation = resources.getString(R.string.wearther_warning_ot);
                break;
            case "OK":
                explanation = resources.getString(R.string.wearther_warning_ok);
                break;
            case "NC":
                explanation = resources.getString(R.string.wearther_warning_nc);
                break;
            case "NA":
                explanation = resources.getString(R.string.wearther_warning_na);
                break;

        }
        return explanation;
    }

    /**
     * Returns a color resource id, not a color value, so callers still resolve it through
     * Resources. -1 means the grade was not exactly "R", "O" or "Y" and must be checked before
     * resolving. A null grade throws NullPointerException.
     */
    public static int getBackgroundColor(String grade) {
        int backgroundColor = -1;
        switch (grade) {
            case "R":
                backgroundColor = R.color.warning_red;
                break;
            case "O":
                backgroundColor = R.color.warning_orange;
                break;
            case "Y":
                backgroundColor = R.color.warning_yellow;
                break;
        }
        return backgroundColor;
    }
}
