package com.zentelio.open.login.util;

/**
 * 输入校验
 */
public class VerifyUtil {

    /**
     * @param mainland true: a mainland China mobile number (11 digits, 13x-19x), the +86 numbers
     *                 the login requests send; false: any 5-15 digits
     */
    public static boolean isValidPhoneNumber(String phone, boolean mainland) {
        return phone != null && phone.matches(mainland ? "^1[3-9]\\d{9}$" : "^\\d{5,15}$");
    }
}
