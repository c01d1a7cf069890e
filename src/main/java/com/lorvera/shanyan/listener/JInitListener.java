package com.lorvera.shanyan.listener;

/**
 * Result of initialising the one-click phone login. A failure carries the carrier's code and
 * message.
 */
public interface JInitListener {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
