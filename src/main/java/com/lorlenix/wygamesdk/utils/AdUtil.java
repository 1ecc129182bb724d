package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.wygamesdk.result.WyObserver;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Ad-event reports to the SDK server, and the small screen helpers the SDK's views share.
 */
public final class AdUtil {

    private AdUtil() {
    }

    /**
     * Reports that the user watched an ad: the game's label and order, and the ad service's key and
     * signature, for the logged-in user.
     */
    public static void adView(String label, String orderID, String orderInfo, String key, String sign) {
        report(RealNameParamsBuilder.getInstance().buildAdReportParams(label, orderID, orderInfo, key, sign));
    }

    /**
     * Reports the exit event (label "exit"), with the order id and time the caller gives.
     */
    public static void reportEvent(String orderID, String time) {
        report(RealNameParamsBuilder.getInstance().buildAdReportParams("exit", orderID, time, "", ""));
    }

    private static void report(Map<String, String> params) {
        RetrofitUtils.getInstance().adReport(params, new WyObserver<ResponseBody>("adReport") {
            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                Map<?, ?> body = getBody(Map.class);
                LogUtil.info("ad report: " + (body == null ? "no answer" : body.get("status")));
            }
        });
    }

    /**
     * Full screen for the game: system bars hidden until swiped in, content drawn into the display
     * cutout.
     */
    public static void adjustWindow(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The title of the login screens: the host app's name.
     */
    public static String getTitleText() {
        Context context = ResourceUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
