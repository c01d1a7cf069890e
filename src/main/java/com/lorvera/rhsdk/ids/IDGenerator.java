package com.lorvera.rhsdk.ids;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in SharedPreferences, so it stays the same across runs.
 */
public class IDGenerator {
    private static final IDGenerator INSTANCE = new IDGenerator();
    private String id;

    public static IDGenerator getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mnw_ids", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
    }

    public String getId() {
        return id;
    }
}
