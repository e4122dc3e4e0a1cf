/*
 * Hands out Typeface objects by name from one process-wide loader. Each typeface is created on its
 * first request and kept in a field, so later requests reuse it. Most names are font files read
 * from the app's assets; TYPEFACE_ROBOTO_CONDENSED is instead a system family name built with
 * Typeface.create. Callers get the loader with getInstance and pass one of the public name
 * constants to getTypefaceByName. recycle drops the shared loader, so the next getInstance builds
 * a new one with empty caches.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {
    /**
     * Each constant is both the lookup key in getTypefaceByName and the asset path given to
     * createFromAsset, except TYPEFACE_ROBOTO_CONDENSED. Changing a constant's value therefore
     * also needs a matching asset file name.
     */
    public static final String TYPEFACE_CLOCK_TEXT = "clock text typeface.ttf";
    public static final String TYPEFACE_ROBOTO_REGULAR = "Roboto Regular.ttf";
    public static final String TYPEFACE_ROBOTO_LIGHT = "roboto light.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD = "roboto bold.ttf";
    public static final String TYPEFACE_ROBOTO_THIN = "roboto thin.ttf";
    public static final String TYPEFACE_UNIVERS_LT_STD = "Univers LT Std.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD_CONDENSED = "roboto_bold_condensed.ttf";
    /**
     * Not a file name: it is passed to Typeface.create as a system font family with NORMAL style.
     */
    public static final String TYPEFACE_ROBOTO_CONDENSED = "sans-serif-condensed";
    public static final String TYPEFACE_GAUTAMI = "helvetic.ttf";

    public static final String TYPEFACE_ROBOTO_CONDENSED_ITALIC = "Roboto CondensedItalic.ttf";
    public static final String TYPEFACE_OSWALD_DEMI_BOLD = "Oswald-DemiBold.ttf";
    public static final String TYPEFACE_OSWALD_REGULAR = "Oswald-Regular.ttf";
    public static final String TYPEFACE_OSWALD_MEDIUM = "Oswald-Medium.ttf";
    public static final String TYPEFACE_OSWALD_LIGHT = "Oswald-Light.ttf";


    /**
     * Loader shared by all callers and cleared by recycle.
     */
    private static TypefaceLoader mInstance;

    /**
     * Holds the application context taken in the constructor, so the singleton does not keep an
     * Activity alive.
     */
    private Context mContext;

    /**
     * Lazily filled cache with one field per name, each null until that name is first requested.
     */
    private Typeface robotoRegularTypeface = null;
    private Typeface clockTextTypeface = null;
    private Typeface robotoThinTypeface = null;
    private Typeface universLtTypeface = null;
    private Typeface robotoLight = null;
    private Typeface robotoBold = null;
    private Typeface robotoBoldCondensed = null;
    private Typeface sansSerifCondensed = null;
    private Typeface gautami = null;

    private Typeface robotoCondensedItalic = null;
    private Typeface oSwaldDeminbold = null;
    private Typeface oSwaldRegular = null;
    private Typeface oSwaldLight = null;
    private Typeface oSwaldMedium = null;

    private TypefaceLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation: the outer null test skips locking once the loader exists. The inner
     * test stops two threads that both saw null from building two loaders. Only the first caller's
     * context is used, and later context arguments are ignored.
     */
    public static TypefaceLoader getInstance(Context context) {

        if (mInstance == null) {
            synchronized (TypefaceLoader.class) {
                if (mInstance == null) {
                    mInstance = new TypefaceLoader(context);
                }
            }
        }
        return mInstance;

    }

    /**
     * Only exact matches of the constants hit a case; any other name returns null, and a null name
     * throws NullPointerException from the string switch. Each case loads once and then returns
     * the same object, so two calls with TYPEFACE_OSWALD_LIGHT give one shared instance.
     */
    public Typeface getTypefaceByName(String typefaceName) {
        Typeface tempTypeface = null;
        switch (typefaceName) {
            case TYPEFACE_CLOCK_TEXT:
                if (clockTextTypeface == null) {
                    clockTextTypeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = clockTextTypeface;
                break;
            case TYPEFACE_ROBOTO_LIGHT:
                if (robotoLight == null) {
                    robotoLight = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoLight;
                break;
            case TYPEFACE_ROBOTO_BOLD:
                if (robotoBold == null) {
                    robotoBold = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoBold;
                break;
            case TYPEFACE_ROBOTO_BOLD_CONDENSED:
                if (robotoBoldCondensed == null) {
                    robotoBoldCondensed = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoBoldCondensed;
                break;
            case TYPEFACE_ROBOTO_REGULAR:
                if (robotoRegularTypeface == null) {
                    robotoRegularTypeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoRegularTypeface;
                break;
            case TYPEFACE_ROBOTO_THIN:
                if (robotoThinTypeface == null) {
                    robotoThinTypeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoThinTypeface;
                break;
            case TYPEFACE_UNIVERS_LT_STD:
                if (universLtTypeface == null) {
                    universLtTypeface = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = universLtTypeface;
                break;
            case TYPEFACE_ROBOTO_CONDENSED:
                if (sansSerifCondensed == null) {
                    // Uses the constant rather than typefaceName, but in this case both hold the
                    // same string.
                    sansSerifCondensed = Typeface.create(TYPEFACE_ROBOTO_CONDENSED, Typeface.NORMAL);
                }
                tempTypeface = sansSerifCondensed;
                break;
            case TYPEFACE_GAUTAMI:
                if (gautami == null) {
                    gautami = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = gautami;
                break;
            case TYPEFACE_ROBOTO_CONDENSED_ITALIC:
                if (robotoCondensedItalic == null) {
                    robotoCondensedItalic = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = robotoCondensedItalic;
                break;
            case TYPEFACE_OSWALD_DEMI_BOLD:
                if (oSwaldDeminbold == null) {
                    oSwaldDeminbold = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = oSwaldDeminbold;
                break;
            case TYPEFACE_OSWALD_LIGHT:
                if (oSwaldLight == null) {
                    oSwaldLight = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = oSwaldLight;
                break;
            case TYPEFACE_OSWALD_MEDIUM:
                if (oSwaldMedium == null) {
                    oSwaldMedium = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = oSwaldMedium;
                break;
            case TYPEFACE_OSWALD_REGULAR:
                if (oSwaldRegular == null) {
                    oSwaldRegular = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
                }
                tempTypeface = oSwaldRegular;
                break;
        }
        return tempTypeface;
    }

    /**
     * Only the static reference is cleared; this instance and its cached typefaces stay usable by
     * anyone still holding it.
     */
    public void recycle() {
        if (mInstance != null) {
            mInstance = null;
        }
    }
}
