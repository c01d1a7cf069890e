package com.lorvera.rhsdk.bean;

/**
 * Checks a verification code without using it up; checkType names the flow that sent it.
 */
public class CheckVCodeBean {
    private String accountNum;
    private String verifyCode;
    private String checkType;

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }
}
