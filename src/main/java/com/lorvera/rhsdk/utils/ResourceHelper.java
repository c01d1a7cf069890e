package com.lorvera.rhsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ResourceHelper {

    /** A resource of the app's package looked up by name, or 0 when there is none. */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void showTipStr(Context context, String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
