// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the listener of the
// authorization page's prefetch.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
