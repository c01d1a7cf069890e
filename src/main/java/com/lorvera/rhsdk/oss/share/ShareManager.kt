/*
 * Sends a share request to Facebook, WhatsApp, Line, Telegram or the system chooser and reports
 * the outcome through a (success, message) callback. For Facebook it asks ShareContentHelper for
 * content, downloads a remote image on a network thread when that returns null, and then opens the
 * Facebook share dialog or falls back to Facebook Lite. The other platforms send only the URL as
 * text through an Intent. Install checks scan the installed package list, and for Intent-based
 * targets success means the target Activity was started, not that the user finished sharing.
 */
package com.lorvera.rhsdk.oss.share

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.widget.ShareDialog
import com.zentelio.minicore.thread.ThreadService
import com.lorvera.rhsdk.MNWSDK
import com.lorvera.rhsdk.oss.fb.ShareContentHelper
import java.util.concurrent.ExecutionException

/**
 * The constructor is private; the single instance is reached through getInstance.
 */
class ShareManager private constructor() {

    companion object {
        const val TAG = "ShareManager"
        fun getInstance(): ShareManager {
            return Inner.instance
        }
    }

    /**
     * Holder object: the JVM initializes Inner, and so creates the instance, once, on the first
     * call to getInstance.
     */
    private object Inner {
        val instance = ShareManager()
    }

    /**
     * @param context Context
     * @param platform SharePlatform
     * @param text String 分享文字
     * @param url String 分享链接
     * @param imagePath String? 本地缓存图文件地址
     * @param imgUrl String? 网络图地址, 仅在 imagePath 为空时加载
     * @param callbackManager CallbackManager? 回调 手动生命周期
     * @param callback (Boolean, String) -> Unit 结果回调 fun(ret:Boolean, msg:String)
     */
    fun shareUrl(
        context: Context,
        platform: SharePlatform,
        title: String,
        text: String,
        url: String,
        imagePath: String?,
        imgUrl: String?,
        callbackManager: CallbackManager? = null,
        callback: (Boolean, String) -> Unit
    ) {
        when (platform) {
            SharePlatform.Facebook -> {
                if (!isInstalled(context, platform)) {
                    Log.d(TAG, "not install Facebook")
                    callback.invoke(false, "${platform.name} app has not been installed!")
                } else {
                    // Facebook needs a CallbackManager: if it is null, nothing happens and
                    // callback is never invoked. The host must also forward its activity results
                    // to this manager for the dialog result to arrive.
                    callbackManager?.apply {
                        val fbShareContent =
                            ShareContentHelper.wrapShareContent(imagePath, imgUrl, url, title, text)

                        fbShareContent?.also {
                            Log.d(TAG, "get facebook share content ok")
                            shareToFacebook(context, url, it, callbackManager, callback)
                        } ?: run {
                            // Null content comes either from the imgUrl-only case or from a local
                            // image that was missing or could not be decoded. In both cases a
                            // non-empty imgUrl is downloaded instead.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                ThreadService.get().netThreads().execute {
                                    try {
                                        // submit().get() blocks this network thread until a
                                        // 500x500 center-cropped bitmap is ready; load failures
                                        // surface as ExecutionException.
                                        val bitmap: Bitmap = Glide.with(context.applicationContext)
                                            .asBitmap()
                                            .load(imgUrl)
                                            .centerCrop()
                                            .submit(500, 500)
                                            .get()
                                        // UI work belongs on the main thread, so building the
                                        // content and showing the dialog are handed to
                                        // runOnMainThread.
                                        MNWSDK.getInstance().runOnMainThread {
                                            val shareContent =
                                                ShareContentHelper.wrapShareContent(bitmap, url, title, text)
                                            shareContent?.also { content ->
                                                shareToFacebook(context, url, content, callbackManager, callback)
                                            } ?: run {
                                                callback.invoke(false, "${platform.name} wrap SharePhotoContent error")
                                            }
                                        }
                                    } catch (e: InterruptedException) {
                                        // These failure callbacks run on the network thread, not
                                        // the main thread, and only the two caught exception types
                                        // are reported.
                                        callback.invoke(false, e.localizedMessage)
                                    } catch (e: ExecutionException) {
                                        callback.invoke(false, e.localizedMessage)
                                    }
                                }
                            } else {
                                callback.invoke(false, "${platform.name} share unknown error")
                            }
                        }
                    }
                }
            }
            SharePlatform.System -> {
                // shareToOthers returns true whenever startActivity returns, so success is
                // reported as soon as the chooser opens. An exception from startActivity is not
                // caught here.
                if (shareToOthers(context, url)) {
                    callback.invoke(true, "System share success")
                }
            }
            SharePlatform.WhatsApp -> {
                if (!isInstalled(context, SharePlatform.WhatsApp)) {
                    callback.invoke(false, "not install WhatsApp")
                } else {
                    // shareToWhatsApp returns false only if starting the Activity throws, and that
                    // case reuses the missing-app message.
                    if (shareToWhatsApp(context, url)) {
                        callback.invoke(true, "${platform.name} share success")
                    } else {
                        callback.invoke(false, "not install WhatsApp")
                    }
                }
            }
            SharePlatform.Line -> {
                // Line has no package check; a failed startActivity is the only sign that the app
                // is missing.
                if (shareToLine(context, url)) {
                    callback.invoke(true, "${platform.name} share success")
                } else {
                    callback.invoke(false, "not install line app")
                }
            }
            SharePlatform.Telegram -> {
                if (!isInstalled(context, SharePlatform.Telegram)) {
                    callback.invoke(false, "not install Telegram")
                } else {
                    if (shareToTelegram(context, url)) {
                        callback.invoke(true, "${platform.name} share success")
                    } else {
                        callback.invoke(false, "not install telegram app")
                    }
                }
            }
        }
    }

    /**
     * Scans getInstalledPackages for the platform's package name. Platforms without an entry map
     * to an empty name, which matches no package, so they report false.
     */
    private fun isInstalled(context: Context, platform: SharePlatform): Boolean {
        val targetPackage = when (platform) {
            SharePlatform.Facebook -> "com.facebook.katana"
            SharePlatform.WhatsApp -> "com.whatsapp"
            SharePlatform.Telegram -> "org.telegram.messenger"
            else -> ""
        }
        context.packageManager.getInstalledPackages(0)?.also { pkgs ->
            for (i in pkgs.indices) {
                if (pkgs[i].packageName == targetPackage) {
                    return true
                }
            }
        }
        return false
    }

    private fun shareToWhatsApp(context: Context, url: String): Boolean {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such
            // as the application context.
            val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=$url"))
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(shareIntent)
            return true
        } catch (e: Exception) {
            Log.d(TAG, "not install wa app")
            return false
        }
    }

    private fun shareToLine(context: Context, url: String): Boolean {
        try {
            val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/$url"))
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(shareIntent)
            return true
        } catch (e: Exception) {
            Log.d(TAG, "not install line app")
            return false
        }
    }

    /**
     * No NEW_TASK flag is set here, so a context that is not an Activity makes startActivity
     * throw, and that exception reaches the caller.
     */
    private fun shareToOthers(context: Context, url: String): Boolean {
        var intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(intent, "share"))
        return true
    }


    /**
     * Initializes the SDK if needed, then tries the native share dialog, then Facebook Lite, then
     * the dialog's default mode; if none can be used, callback is not invoked. Any exception,
     * including a ClassCastException when context is not an Activity, is reported as failure.
     */
    private fun shareToFacebook(
        context: Context,
        url: String,
        shareContent: ShareContent<*, *>,
        callbackManager: CallbackManager?,
        callback: (Boolean, String) -> Unit
    ) {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context.applicationContext)
            }
            val facebookCallback = object : FacebookCallback<Sharer.Result?> {
                override fun onSuccess(result: Sharer.Result?) {
                    // a success without a result is reported as failure
                    result?.also {
                        callback.invoke(true, "shareToFacebook success")
                    } ?: run {
                        callback.invoke(false, "shareToFacebook success no_result")
                    }
                }

                override fun onCancel() {
                    callback.invoke(false, "shareToFacebook user cancel")
                }

                override fun onError(error: FacebookException) {
                    callback.invoke(false, "shareToFacebook Error${error.message}")
                }
            }

            val shareDialog = ShareDialog(context as Activity)
            // Results reach facebookCallback only through callbackManager, so the host has to pass
            // its onActivityResult calls to that manager.
            shareDialog.registerCallback(callbackManager, facebookCallback, 6662)

            if (shareDialog.canShow(
                    shareContent,
                    ShareDialog.Mode.NATIVE
                )
            ) {
                shareDialog.show(shareContent, ShareDialog.Mode.NATIVE)
            } else if (shareToFacebookLite(context, url)) {
                callback.invoke(true, "shareToFacebook success")
            } else if (shareDialog.canShow(shareContent)) {
                shareDialog.show(shareContent)
            }
        } catch (e: Exception) {
            callback.invoke(false, "shareToFacebook Exception:$e")
        }
    }

    /**
     * Targets Facebook Lite's main Activity by explicit component. If that app is absent,
     * startActivity throws and false is returned.
     */
    private fun shareToFacebookLite(context: Context, shareUrl: String?): Boolean {
        try {
            val componentName =
                ComponentName("com.facebook.lite", "com.facebook.lite.MainActivity")
            val intent = Intent(Intent.ACTION_SEND)
            intent.component = componentName
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * setPackage limits the chooser to the Telegram app. The caller checks installation first, so
     * a throw here is the only failure path.
     */
    private fun shareToTelegram(context: Context, url: String): Boolean {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.setPackage("org.telegram.messenger")

            shareIntent.putExtra(Intent.EXTRA_TEXT, url)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(Intent.createChooser(shareIntent, "Share with"))
            return true
        } catch (e: Exception) {
            Log.d(TAG, "not install telegram app")
            return false
        }
    }
}
