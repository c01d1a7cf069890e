package com.lorvera.rhsdk.bean;

/**
 * Binds the phone that the bind code was sent to, or unbinds the account's phone.
 */
public class BindOrUnbindBean {
    /** Operation numbers, as Unity sends them in operateType. */
    public static final class operateType {
        public static final int bind_phone = 1;
        public static final int unbind_phone = 2;
    }

    private int bindOrUnbindType;
    private String unifiedToken;
    private String vCode;

    public void setBindOrUnbindType(int bindOrUnbindType) {
        this.bindOrUnbindType = bindOrUnbindType;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }
}
