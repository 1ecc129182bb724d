// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the listener that
// hears the environment check and token answers, each a TokenRet in JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
