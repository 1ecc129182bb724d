package com.lorlenix.wygamesdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorlenix.wygamesdk.view.LoggingInDialog;

/**
 * Base of the login screens. A screen sets itself as its root view's touch listener, so touches
 * on it never reach the screen below.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    protected Handler handler = new Handler(Looper.getMainLooper());

    private LoggingInDialog loadingDialog;

    /**
     * A screen's SMS resend countdown, stopped with the screen.
     */
    protected CountDownTimer countDownTimer;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void showLoading() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoggingInDialog(activity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Back to the screen before this one.
     */
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        // Delayed work of a screen that is gone must not run.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hideLoading();
        super.onDestroy();
    }
}
