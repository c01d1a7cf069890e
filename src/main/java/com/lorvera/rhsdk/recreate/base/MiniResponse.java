package com.lorvera.rhsdk.recreate.base;

/**
 * The account server's answer: code 0 is success, any other code comes with errorMsg.
 */
public class MiniResponse<T> {
    private int code;
    private String errorMsg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MiniResponse{code=" + code + ", errorMsg=" + errorMsg + ", data=" + data + "}";
    }
}
