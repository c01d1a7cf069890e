package com.lorvera.rhsdk.plugin;

/**
 * Answer of an SDK account operation, delivered on the main thread: the result, or the error code
 * and message.
 */
public interface IMNWEventResponse<T> {
    void onSucceed(T result);

    void onFailed(int errorCode, String errorMsg);
}
