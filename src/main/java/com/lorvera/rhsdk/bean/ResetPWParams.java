/*
 * Carries the account, its new password and the SMS code for the account client's resetPassword
 * request, filled only through setters.
 */
package com.lorvera.rhsdk.bean;

public class ResetPWParams {
    private String accountNum;
    private String newPassword;
    private String verifyCode;

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
