package com.lorlenix.wygamesdk.result;

/**
 * The result of an SDK job, reported to the game or between SDK parts.
 */
public interface IResult<T> {

    void onSuccess(T data);

    void onFail(String msg);
}
