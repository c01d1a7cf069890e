package com.lorvera.rhsdk.bean;

/**
 * Request for the SMS code that binds a phone to the logged-in account, or unbinds its phone.
 */
public class BindOrNotVCodeBean {
    /** Code purposes, the same numbers as the Unity codeType. */
    public static final class operateType {
        public static final int get_bind_phone_vcode = 2;
        public static final int get_unbind_phone_vcode = 3;
    }

    private String unifiedToken;
    private String phoneAreaCode;
    private String phone;
    private int bindOrNotVCodeType;

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBindOrNotVCodeType(int bindOrNotVCodeType) {
        this.bindOrNotVCodeType = bindOrNotVCodeType;
    }
}
