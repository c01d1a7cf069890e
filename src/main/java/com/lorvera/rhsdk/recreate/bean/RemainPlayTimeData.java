package com.lorvera.rhsdk.recreate.bean;

/**
 * Play time left today in seconds; -1 means no limit.
 */
public class RemainPlayTimeData {
    private long remainTime;

    @Override
    public String toString() {
        return "RemainPlayTimeData{remainTime=" + remainTime + "}";
    }
}
