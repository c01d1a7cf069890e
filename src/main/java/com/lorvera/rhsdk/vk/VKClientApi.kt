/*
 * Keeps one process-wide VKID behind a lazily created singleton and passes authorization requests
 * to it.
 */
package com.lorvera.rhsdk.vk

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.vk.id.VKID

class VKClientApi private constructor(context: Context) {

    /**
     * Uses the application context, so the singleton does not keep a passed-in Activity alive.
     */
    private val vkid: VKID = VKID(context.applicationContext)

    /**
     * Use this function to authorize the user.
     */
    fun authorize(
        lifecycleOwner: LifecycleOwner,
        authCallback: VKID.AuthCallback,
    ): Unit = vkid.authorize(lifecycleOwner, authCallback)

    companion object {
        @Volatile
        private var instance: VKClientApi? = null

        fun getInstance(context: Context): VKClientApi =
            instance ?: synchronized(this) {
                // Checking again under the lock stops two racing threads from each creating an
                // instance; later calls ignore their context argument.
                instance ?: VKClientApi(context).also { instance = it }
            }
    }
}
