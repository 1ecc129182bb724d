package com.lorlenix.wygamesdk.result;

import com.lorlenix.wygamesdk.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Base of the SDK's request observers: onNext keeps the response text, getBody reads it typed,
 * onError logs under the observer's tag.
 */
public class WyObserver<T> extends ResponseHolder implements Observer<T> {

    private final String tag;

    public WyObserver() {
        this("");
    }

    public WyObserver(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Requests are not cancelled from here.
    }

    @Override
    public void onNext(T t) {
        if (t instanceof ResponseBody) {
            keep((ResponseBody) t);
        } else {
            LogUtil.error(tag + " onNext: not a response body: " + t);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error(tag + " request failed: " + e);
    }

    @Override
    public void onComplete() {
        // Every result is handled in onNext or onError.
    }
}
