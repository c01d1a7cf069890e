/*
 * Keeps a small floating button over whichever Activity is resumed, parked half off a side edge.
 * Touching it brings it fully on screen, a quick tap opens the user center dialog, and after a
 * drag or a long press it slides back to an edge a second later. getInstance caches one manager
 * per application context, and its constructor registers lifecycle callbacks: each resume shows
 * the button on that Activity, and a pause of the tracked Activity removes it. The touch listener
 * and the collapse and animation runnables share params and the one handler, rewriting params.x
 * and pushing it through updateViewPosition. Destroying the Activity the manager was built with,
 * or logging out, runs dismiss, which removes the view, drops pending runnables, unregisters the
 * callbacks and evicts the cache entry.
 */
package com.zentelio.open.component.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zentelio.open.component.user.UserCenterDialog;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.verify.UToken;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class FloatingWindowManager {

    private static final int FLOATING_SIZE_DP = 36;
    private static boolean isDialogShowing = false;
    private View floatingView;
    private WindowManager.LayoutParams params;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * manager. Every delayed collapse, snap and animation frame goes through it, which lets
     * removeFloatingView cancel them all at once.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private boolean isDragging = false;
    /**
     * Window position and raw touch point are captured on ACTION_DOWN; each move offsets the
     * captured position by the finger's total travel instead of adding up per-event deltas.
     */
    private float initialX, initialY;
    private float initialTouchX, initialTouchY;
    private final int MARGIN;
    /**
     * Read once from the creating Activity's display metrics and never refreshed; every edge
     * calculation compares against it.
     */
    private final int screenWidth;
    private WeakReference<Activity> currentActivityRef;
    private WeakReference<Activity> contextRef;
    private UToken userInfo;
    private boolean isExpanded = false;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private FloatingWindowManager(Context context) {
        this.MARGIN = 0;
        // The cast means the context passed to getInstance must be an Activity, otherwise
        // construction throws ClassCastException.
        this.contextRef = new WeakReference<>((Activity) context);
        // The Activity it is built with is the one on screen, until another resumes.
        this.currentActivityRef = contextRef;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        // 注册Activity生命周期监听
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Every resumed Activity becomes the target, but show() does nothing while a view
                // is still held, so the previous Activity's pause must remove it first for the
                // button to move across.
                currentActivityRef = new WeakReference<>(activity);
                show();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // 检查是否是当前监听的Activity
                Activity currentActivity = currentActivityRef != null ? currentActivityRef.get() : null;
                // Only the tracked Activity's pause removes the button, so a pause from an
                // Activity already replaced by a newly resumed one leaves the new button alone.
                if (activity == currentActivity) {
                    currentActivityRef = null;
                    removeFloatingView();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // 检查是否是当前持有的Context
                Activity contextActivity = contextRef != null ? contextRef.get() : null;
                // Only the Activity the manager was built with ends it; other Activities rely on
                // their pause having removed the view.
                if (activity == contextActivity) {
                    // 当前Activity被销毁，清理资源
                    dismiss();
                }
            }
        });
    }

    /**
     * Returns the creating Activity, or null once dismiss has cleared it or it was garbage
     * collected; getInstance treats null as a stale manager.
     */
    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    private static class Holder {
        /**
         * Keys are application contexts held weakly; entries leave through dismiss or are
         * overwritten when getInstance replaces a stale manager.
         */
        private static final Map<Context, FloatingWindowManager> INSTANCES = new WeakHashMap<>();
    }

    public static FloatingWindowManager getInstance(Context context) {
        // 使用ApplicationContext
        Context appContext = context.getApplicationContext();

        synchronized (Holder.INSTANCES) {
            FloatingWindowManager instance = Holder.INSTANCES.get(appContext);
            // A cached manager is reused only while its creating Activity is still reachable;
            // otherwise a new one is built around the Activity passed in.
            if (instance == null || instance.getContext() == null) {
                instance = new FloatingWindowManager(context);
                Holder.INSTANCES.put(appContext, instance);
            }
            return instance;
        }
    }

    public void setUserInfo(UToken userInfo) {
        this.userInfo = userInfo;
    }

    public void show() {
        if (floatingView != null) return;

        // Shown on the resumed Activity, through its own WindowManager, falling back to the one
        // the manager was created with.
        Activity activity = currentActivityRef != null ? currentActivityRef.get() : null;
        if (activity == null) {
            activity = contextRef != null ? contextRef.get() : null;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // floatingView stays non-null until removeFloatingView, so show() cannot swap
        // windowManager in between, and the view is removed through the same WindowManager that
        // added it.
        windowManager = activity.getWindowManager();

        LayoutInflater inflater = LayoutInflater.from(activity);
        floatingView = inflater.inflate(R.layout.layout_floating_button, null);

        // 设置悬浮窗大小
        int size = dp2px(FLOATING_SIZE_DP);  // 36dp的大小
        // An exact spec makes the measured width equal size; for example 36 dp at density 3 gives
        // (int)(108 + 0.5) = 108 px.
        floatingView.measure(
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        );
        int width = floatingView.getMeasuredWidth();

        // 创建LayoutParams
        params = new WindowManager.LayoutParams(
                size,
                size,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不阻止点击事件
                PixelFormat.TRANSLUCENT
        );

        // 设置初始位置（隐藏在屏幕右边）

        params.gravity = Gravity.TOP | Gravity.START;
        // Starts with half the button past the right edge: on a 1080 px screen with a 108 px
        // button, x = 1080 - 54 = 1026.
        params.x = screenWidth - width / 2;
        params.y = 100;

        // 设置触摸监听
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("FloatingWindow", "onTouch: " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Expanding before capturing the position makes a drag start from the
                        // fully visible spot; captured first, the first move would jump the button
                        // back by half its width.
                        expandView();  // 展开完整按钮
                        startClickTime = System.currentTimeMillis();
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        isDragging = false;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - initialTouchX;
                        float dy = event.getRawY() - initialTouchY;
                        // Travel up to 10 px on both axes still counts as a tap; once past that on
                        // either axis, isDragging stays true until the next ACTION_DOWN.
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            isDragging = true;
                        }

                        if (isDragging) {
                            params.x = (int) (initialX + dx);
                            params.y = (int) (initialY + dy);
                            updateViewPosition();
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        long clickDuration = System.currentTimeMillis() - startClickTime;
                        Log.d("FloatingWindow", "isDragging: " + isDragging + ", clickDuration: " + clickDuration);
                        // A tap needs no drag and under 200 ms between down and up; a still press
                        // held longer takes the delayed snap like a drag. The dialog branch leaves
                        // the button expanded.
                        if (!isDragging && clickDuration < MAX_CLICK_DURATION) {
                            Log.d("FloatingWindow", "Showing dialog");
                            showUserCenterDialog();
                        } else {
                            // 延迟1秒后收起到屏幕边缘
                            handler.postDelayed(() -> {
                                snapToEdge();
                                collapseView();
                            }, 1000);
                        }
                        return true;
                }
                return false;
            }

            private void snapToEdge() {
                // 吸附到屏幕边缘
                int edgeX;
                // Compares the button's centre with the screen middle: with 1080 px and a 108 px
                // button, x = 600 gives centre 654, past 540, so it snaps to 1026; x = 400 gives
                // 454 and snaps to -54.
                if (params.x + floatingView.getWidth()/2 > screenWidth/2) {
                    edgeX = screenWidth - floatingView.getWidth()/2;
                } else {
                    edgeX = -floatingView.getWidth()/2;
                }
                animateToPosition(edgeX, params.y);
            }
        });

        try {
            windowManager.addView(floatingView, params);
            // 添加初始显示后的延迟隐藏
            handler.postDelayed(this::collapseView, 100);
        } catch (Exception e) {
            Log.e("FloatingWindow", "Failed to add window", e);
        }
    }

    private void animateToPosition(int targetX, int targetY) {
        // 计算移动距离，使用 startX 和 deltaX
        int startX = params.x;
        int deltaX = targetX - startX;
        long startTime = System.currentTimeMillis();
        Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is elapsed time over a fixed 300 ms, clamped to 1; at 150 ms, progress
                // 0.5 eases to 0.5, so x sits halfway between startX and targetX.
                float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 300f);
                float animatedValue = interpolator.getInterpolation(progress);

                // 使用 startX 计算新位置
                params.x = startX + (int)(deltaX * animatedValue);
                updateViewPosition();

                if (progress < 1) {
                    // Reposts itself on each handler pass until progress reaches 1; the eased
                    // value at 1 is exactly 1, so the last frame lands on targetX.
                    handler.post(this);
                }
            }
        });
    }

    private void updateViewPosition() {
        // Skips views that were removed or never attached, since updateViewLayout on a view the
        // WindowManager does not hold throws.
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatingView, params);
        }
    }

    // 显示用户中心对话框
    public void showUserCenterDialog() {

        // Resolved like show(): the resumed Activity first, then the creating one; only a
        // FragmentActivity can host the dialog, and any other is ignored.
        Activity currentActivity = currentActivityRef != null ? currentActivityRef.get() : null;
        if (currentActivity == null) {
            currentActivity = contextRef != null ? contextRef.get() : null;
        }

        if (currentActivity instanceof FragmentActivity) {
            if (currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                return;
            }

            FragmentActivity fragmentActivity = (FragmentActivity) currentActivity;
            // 检查是否已经存在dialog
            UserCenterDialog existDialog = (UserCenterDialog) fragmentActivity.getSupportFragmentManager()
                    .findFragmentByTag("user_center");
            // The "user_center" tag stops repeated taps from stacking a second dialog while one is
            // already in the fragment manager.
            if (existDialog != null) {
                return;
            }

            UserCenterDialog dialog = new UserCenterDialog();
            dialog.setUserInfo(userInfo);

            dialog.setOnUserCenterActionListener(new UserCenterDialog.OnUserCenterActionListener() {
                @Override
                public void onLogoutClick() {
                    // Logout tears down the whole manager, so the button does not return on later
                    // resumes until getInstance builds a new one.
                    dismiss();
                    isDialogShowing = false;
                }

                @Override
                public void onBindPhoneClick() {
                }

                @Override
                public void onChangePasswordClick() {
                    isDialogShowing = false;
                }
            });

            try {
                if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
                    isDialogShowing = true;
                    dialog.show(fragmentActivity.getSupportFragmentManager(), "user_center");
                    dialog.getDialog().setOnDismissListener(dialogInterface -> {
                        isDialogShowing = false;
                    });
                }
            } catch (Exception e) {
                isDialogShowing = false;
            }
        }
    }

    public void dismiss() {
        // 清空引用前先取得Context，用于从缓存中移除
        Context context = getContext();
        removeFloatingView();
        handler.removeCallbacksAndMessages(null);

        // 清空引用
        contextRef = null;
        currentActivityRef = null;
        userInfo = null;

        // 从缓存中移除
        synchronized (Holder.INSTANCES) {
            // With the Activity already collected there is no key to remove, but getInstance will
            // still replace the entry, since getContext() now returns null.
            if (context != null) {
                Holder.INSTANCES.remove(context.getApplicationContext());
                ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    private void expandView() {

        if (!isExpanded) {
            isExpanded = true;
            // A collapsed button sits at -width/2 or screenWidth - width/2, so the sign of x gives
            // the side: -54 becomes 0, and 1026 becomes 1080 - 108 = 972.
            if (params.x <= 0) {
                params.x = 0;
            } else {
                params.x = screenWidth - floatingView.getWidth();
            }
            updateViewPosition();
        }
    }

    private void collapseView() {
        isExpanded = false;
        // Chooses the side from the left edge against the screen middle: 972 is not below 540, so
        // it returns to 1026, while 0 goes to -54.
        if (params.x < screenWidth/2) {
            params.x = -floatingView.getWidth() / 2;
        } else {
            params.x = screenWidth - floatingView.getWidth() / 2;
        }
        updateViewPosition();
    }

    private void removeFloatingView() {
        // Pending collapse, snap and animation runnables need the view, so they go with it; show()
        // posts the collapse again.
        handler.removeCallbacksAndMessages(null);
        if (floatingView != null) {
            try {
                // A failed removal is only logged; floatingView is still cleared so the next
                // show() can add a fresh view.
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                Log.e("FloatingWindow", "Failed to remove window", e);
            }
            floatingView = null;
        }
    }

    private int dp2px(float dp) {
        float density = contextRef != null ?
                contextRef.get().getResources().getDisplayMetrics().density : 1.0f;
        // Rounds to the nearest pixel: 36 dp at density 2.75 is 99.0, and adding 0.5 then
        // truncating gives 99.
        return (int) (dp * density + 0.5f);
    }
}
