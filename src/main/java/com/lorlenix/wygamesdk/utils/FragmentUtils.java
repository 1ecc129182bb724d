package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Moves the login screens: each one replaces the last in the container and can be popped back.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        if (fm == null) {
            LogUtil.error("showFragment: fragment is not attached");
            return;
        }
        fm.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
