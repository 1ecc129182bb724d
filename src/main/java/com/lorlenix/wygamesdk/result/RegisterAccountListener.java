package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;

/**
 * Told when a login created a new account.
 */
public interface RegisterAccountListener {

    void onRegister(LoginInfo info);
}
