package com.lorlenix.wygamesdk.result;

/**
 * Told when the player confirms leaving the game, before the SDK closes it.
 */
public interface OnExitListener {

    void onExit();
}
