package com.lorvera.rhsdk.verify;

/**
 * Result of a real-name verification: whether the user is verified, the age from the ID card and
 * whether that is adult.
 */
public class URealNameInfo {
    private String userId;
    private boolean realName;
    private int age;
    private boolean adult;

    @Override
    public String toString() {
        return "URealNameInfo{userId=" + userId + ", realName=" + realName + ", age=" + age + ", adult=" + adult + "}";
    }
}
