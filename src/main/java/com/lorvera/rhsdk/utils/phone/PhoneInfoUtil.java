/*
 * Reads the app's package name from the given context.
 */
package com.lorvera.rhsdk.utils.phone;

import android.content.Context;

public class PhoneInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
