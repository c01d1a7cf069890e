// Stand-in for the device OAID service (com.mnw.oaid, not served by the registries here). There
// is no advertising-id provider on this device, so it answers the device's own id
// (Settings.Secure.ANDROID_ID).
package com.mnw.oaid;

import android.app.Application;
import android.provider.Settings;

public class OaidSDK {
    private static final OaidSDK INSTANCE = new OaidSDK();

    public static OaidSDK getInstance() {
        return INSTANCE;
    }

    public void fetchOaid(Application application, IOAIDCallback callback) {
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onOaidResult(new OaidParam(id), "success");
    }
}
