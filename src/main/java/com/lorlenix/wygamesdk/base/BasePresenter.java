package com.lorlenix.wygamesdk.base;

/**
 * The logic of an MVP pair.
 */
public interface BasePresenter {

    void start();
}
