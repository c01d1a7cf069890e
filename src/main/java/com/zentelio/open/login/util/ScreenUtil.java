/*
 * Hides the status and navigation bars of an activity by setting system UI visibility flags on the
 * window's decor view. The flag set replaces whatever flags were set before instead of adding to
 * them, so call it once the window exists, as BaseBrowserActivity does in onCreate.
 */
package com.zentelio.open.login.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 屏幕工具类
 */
public class ScreenUtil {
    public static void hideNavigationBar(Activity activity) {
        //获取window中的decorView
        View decorView = activity.getWindow().getDecorView();
        //表示要去隐藏的bar的状态
        int uiOptions;
        //判断当前SDK版本号，如果是4.4以上，就是用新的flag，不然就使用老的。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY lets a swipe show the bars only briefly, after which they hide
            // again by themselves without the app resetting the flags.
            uiOptions =
                    // 全屏，隐藏状态栏
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    // 内容延伸到状态栏下
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    // 内容延伸到导航栏下
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    // 隐藏虚拟按键(导航栏)
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // 保持布局稳定
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    // 沉浸式
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    // 粘性沉浸式
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // This branch drops the sticky flag and adds LOW_PROFILE, which dims any bars that
            // stay visible.
            uiOptions =
                    // 低调模式
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    // 内容延伸到状态栏下
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    // 全屏，隐藏状态栏
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    // 内容延伸到导航栏下
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    // 隐藏虚拟按键(导航栏)
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // 保持布局稳定
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    // 沉浸式
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        //将新的flag给decorView
        decorView.setSystemUiVisibility(uiOptions);
    }
}
