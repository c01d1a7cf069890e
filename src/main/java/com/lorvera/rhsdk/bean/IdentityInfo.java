package com.lorvera.rhsdk.bean;

/**
 * Real-name verification request: the user and the name and ID card number to verify.
 */
public class IdentityInfo {
    private String userId;
    private String idName;
    private String idCard;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
