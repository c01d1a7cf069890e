package com.lorvera.rhsdk.bean;

/**
 * Request for an SMS verification code, for a phone login or a password reset.
 */
public class VerCodeParams {
    /** Code purposes, the same numbers as the Unity codeType. */
    public static final class verCodeType {
        public static final int phone_getVerCode = 1;
        public static final int resetPassword_getVerCode = 4;
    }

    private String accountNum;
    private String phoneAreaCode;
    private int codeType;
    private int verifyWay;
    private String unifiedToken;

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public void setVerCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setVerifyWay(int verifyWay) {
        this.verifyWay = verifyWay;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }
}
