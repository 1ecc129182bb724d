// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): its log switch.
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class PnsReporter {

    private boolean loggerEnable = false;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    void log(String msg) {
        if (loggerEnable) {
            Log.d("PhoneNumberAuthHelper", msg);
        }
    }
}
