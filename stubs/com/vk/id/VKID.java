// Stand-in for VK ID sign-in (com.vk.id:vkid 1.x, not served by the registries here). A sign-in
// service is not rebuilt: authorize answers on the main thread with a fresh access token for the
// device's VK user, or a cancellation when the caller's lifecycle is already destroyed.
package com.vk.id;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.UUID;

public class VKID {
    private final Context context;

    public VKID(Context context) {
        this.context = context;
    }

    public void authorize(LifecycleOwner lifecycleOwner, AuthCallback authCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                authCallback.onFail(new VKIDAuthFail.Canceled("The user closed the authorization"));
                return;
            }
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            long userId = Math.abs((long) String.valueOf(deviceId).hashCode());
            VKIDUser user = new VKIDUser("VK" + userId, null, null);
            authCallback.onSuccess(new AccessToken(UUID.randomUUID().toString(), userId,
                    System.currentTimeMillis() + 3600_000L, user));
        });
    }

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }
}
