/*
 * Builds, but does not show, a loading dialog in one of two looping animated styles: a location
 * marker that bobs and shrinks, or a weather icon that spins and can carry a custom text. The
 * caller picks the style with LOCATOR_DIALOG or WEATHER_DIALOG and shows the returned dialog
 * itself.
 */
package com.renrafen.app.aqi.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.app.aqi.R;

public class DialogUtil {

    public static final int LOCATOR_DIALOG = 0;
    public static final int WEATHER_DIALOG = 1;

    /**
     * Distance in pixels the marker moves down before reversing.
     */
    private static final float LOCATOR_TRANSLATION_Y = 50f;

    private static final long LOCATOR_TRANSLATION_DURATION = 800;
    private static final long LOCATOR_SCALE_DURATION = 800;
    /**
     * Scale factor the marker reaches at the far end of each cycle before growing back.
     */
    private static final float LOCATOR_SCALE = 0.7f;


    public static Dialog createLoadingDialog(Context context, int dialogType, String... content) {
        //显示新样式的对话框
        Dialog loadingDialog = new Dialog(context, R.style.selectorDialog);
        //显示的视图
        View view = null;
        //自定义显示文字
        boolean hasCustomizeTxt = false;
        String contentStr = "";
        // Only the first string is used. Passing any text switches to the weather style even when
        // LOCATOR_DIALOG was asked for, since only that branch sets text.
        if (content != null) {
            if (content.length > 0) {
                contentStr = content[0];
                hasCustomizeTxt = true;
            }
        }
        if (hasCustomizeTxt) {
            dialogType = WEATHER_DIALOG;
        }
        if (dialogType == LOCATOR_DIALOG) {
            //定位对话框
            view = LayoutInflater.from(context).inflate(R.layout._dialog_loading_locator, null);

            // ObjectAnimator exists only from Honeycomb on, so on older systems the icon stays
            // still.
            ImageView iv_location = (ImageView) view.findViewById(R.id.iv_location);

            // LOCATOR_DIALOG ///////////////////////////////////////////////////////////////////////////////////////////
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //方法1.1 平移
                ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(iv_location, "TranslationY", LOCATOR_TRANSLATION_Y);
                // With a single target value, the animator runs from the view's current offset to
                // 50 and back, because REVERSE plays alternate cycles backwards, and it repeats
                // forever. The accelerate interpolator makes each leg speed up.
                translationYAnim.setDuration(LOCATOR_TRANSLATION_DURATION);
                translationYAnim.setRepeatCount(ValueAnimator.INFINITE);
                translationYAnim.setRepeatMode(ObjectAnimator.REVERSE);
                translationYAnim.setInterpolator(new AccelerateInterpolator());
                translationYAnim.start();

                //方法1.2 缩放（横向、纵向）
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv_location, "ScaleX", LOCATOR_SCALE);
                scaleX.setDuration(LOCATOR_SCALE_DURATION);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                scaleX.setRepeatMode(ObjectAnimator.REVERSE);
                // Scale and translation share the 800 ms duration and start together, so the
                // marker shrinks as it drops and grows as it rises.
                scaleX.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv_location, "ScaleY", LOCATOR_SCALE);
                scaleY.setDuration(LOCATOR_SCALE_DURATION);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                scaleY.setRepeatMode(ObjectAnimator.REVERSE);
                scaleY.start();
            }
            // LOCATOR_DIALOG ///////////////////////////////////////////////////////////////////////////////////////////
        } else if (dialogType == WEATHER_DIALOG) {
            //天气对话框
            view = LayoutInflater.from(context).inflate(R.layout._dialog_loading_weather, null);
            ImageView iv_weather = (ImageView) view.findViewById(R.id.iv_weather);
            TextView tv_content = (TextView) view.findViewById(R.id.content_text);
            if (hasCustomizeTxt) {
                tv_content.setText(contentStr);
            }

            // WEATHER_DIALOG ///////////////////////////////////////////////////////////////////////////////////////////
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //方法2.1 旋转
                ObjectAnimator rotation = ObjectAnimator.ofFloat(iv_weather, "Rotation", 360f);
                // One full turn every 3 seconds. With the default RESTART repeat mode and a linear
                // interpolator, the spin shows no pause between turns.
                rotation.setDuration(3000);
                rotation.setRepeatCount(ValueAnimator.INFINITE);
                rotation.setInterpolator(new LinearInterpolator());
                rotation.start();
            }
            // WEATHER_DIALOG ///////////////////////////////////////////////////////////////////////////////////////////
        }
        loadingDialog.setContentView(view);
        return loadingDialog;
    }

}
