package com.lorlenix.wygamesdk.result;

/**
 * Told when the player leaves the current account to sign in with another.
 */
public interface SwitchAccountListener {

    void onLogout();
}
