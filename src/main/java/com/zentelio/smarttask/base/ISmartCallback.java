package com.zentelio.smarttask.base;

/**
 * Result of an asynchronous task: the value, or the error that ended it.
 */
public interface ISmartCallback<T> {
    void onSucceed(T result);

    void onFailed(Throwable error);
}
