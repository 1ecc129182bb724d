package com.lorlenix.wygamesdk.base;

/**
 * A screen of an MVP pair; its presenter registers itself here when it is made.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
