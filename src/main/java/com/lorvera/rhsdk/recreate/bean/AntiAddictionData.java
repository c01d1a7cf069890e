package com.lorvera.rhsdk.recreate.bean;

/**
 * The user's anti-addiction status: real-name verified or not, and adult or not.
 */
public class AntiAddictionData {
    private boolean realName;
    private boolean adult;
    private int age;

    @Override
    public String toString() {
        return "AntiAddictionData{realName=" + realName + ", adult=" + adult + ", age=" + age + "}";
    }
}
