package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities open in the game, oldest first, so that exiting can finish them all.
 */
public final class WyActivityManager {

    private static final WyActivityManager INSTANCE = new WyActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private WyActivityManager() {
    }

    public static WyActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity, newest first, and the given context too when it is an
     * activity that was not kept.
     */
    public synchronized void appExit(Context context) {
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (context instanceof Activity && !open.contains(context)
                && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
