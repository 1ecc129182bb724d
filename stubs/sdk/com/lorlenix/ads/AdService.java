/*
 * Stand-in for the ad service that the SDK shows ads through (fusion.FusionUtil.fusionShowAds). It
 * has no ads to give: every request answers "no fill" through the listener, on the main thread.
 */
package com.lorlenix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AdService {

    public interface AdListener {
        void onAdShow(String placementId);

        void onAdFail(int code, String msg);
    }

    public static final int NO_FILL = 204;

    private static final AdService INSTANCE = new AdService();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdService() {
    }

    public static AdService getInstance() {
        return INSTANCE;
    }

    /**
     * @param coord where on screen the ad goes
     */
    public void show(Activity activity, final String placementId, String coord, final AdListener listener) {
        Log.i("AdService", "ad request " + placementId + " at " + coord + ": no fill");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFail(NO_FILL, "no fill");
            }
        });
    }
}
