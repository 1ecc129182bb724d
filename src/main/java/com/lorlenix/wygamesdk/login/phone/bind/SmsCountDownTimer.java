/*
 * Counts down the SMS resend wait, writing the remaining whole seconds onto the fragment's send
 * button each tick and restoring the button with its saved width when time runs out.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer{
    final BindPhoneFragment fragment;
    final int restoreWidth;
    SmsCountDownTimer(BindPhoneFragment fragment, long millisInFuture, long countDownInterval, int restoreWidth) {
        super(millisInFuture, countDownInterval);
        this.fragment =fragment;
        this.restoreWidth=restoreWidth;
    }

    @Override
    public void onFinish() {
        BindPhoneFragment.restoreSendCodeButton(fragment, restoreWidth);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows 59.
        fragment.sendCodeButton.setText("" + (millisUntilFinished / 1000));
    }
}
