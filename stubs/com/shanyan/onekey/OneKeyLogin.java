// Stand-in for the carrier's one-click phone login service (闪验, not served by the registries
// here). The carrier knows the number of the SIM in the device; here that is the device's line
// number (TelephonyManager), and a device without one fails. The token it issues is the number
// with its HMAC, so the account server can resolve it to the number through phoneOf, as it would
// ask the carrier's back end, with no state shared between the two.
package com.shanyan.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OneKeyLogin {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_NO_NUMBER = 1001;
    private static final String SECRET = "one-key-login-stand-in";

    public interface Listener {
        void onResult(int code, String message);
    }

    public static void init(Context context, Listener listener) {
        if (lineNumber(context) == null) {
            listener.onResult(CODE_NO_NUMBER, "no phone number on this device");
        } else {
            listener.onResult(CODE_SUCCESS, "init success");
        }
    }

    /** The number the carrier would pre-fetch, masked as 138****0000, or null when there is none. */
    public static String prefetchMaskedNumber(Context context) {
        String number = lineNumber(context);
        if (number == null) {
            return null;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The token for the device's number, issued when the user confirms the one-click login. */
    public static String loginToken(Context context) {
        String number = lineNumber(context);
        return number + "." + sign(number);
    }

    /** The number a token stands for, or null when its signature does not match. */
    public static String phoneOf(String token) {
        int dot = token.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String number = token.substring(0, dot);
        return sign(number).equals(token.substring(dot + 1)) ? number : null;
    }

    private static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();
        return TextUtils.isEmpty(number) ? null : number;
    }

    private static String sign(String number) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(number.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
