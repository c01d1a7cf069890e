/*
 * Base DialogFragment that turns a view model's UI events into a loading dialog and toasts, and
 * ties the view model's lifetime to the fragment. onCreate creates the lifecycle owner and a
 * main-looper Handler, then lets the subclass set up its view model before observing its UI
 * events. isShowing is set in onStart and cleared in dismiss and onDestroy, and it gates both
 * event handling and showLoading. Cancelling the loading dialog reports back to the view model.
 * dismiss and release cancel the view model's work, deactivate it and stop observing it.
 */
package com.zentelio.open.component.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zentelio.open.component.dialog.LoadingDialog;
import com.zentelio.open.component.login.state.LoginUiEvent;
import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.DialogLifecycleOwner;
import com.zentelio.open.login.R;

/**
 * 对话框基类 - 不管是什么 DialogFragment 子类，统一继承此基类
 * 包含加载层管理、Toast显示等通用功能
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * UI events are observed against this owner rather than the fragment itself, and the
     * observation ends in release.
     */
    protected DialogLifecycleOwner lifecycleOwner;
    private LoadingDialog loadingDialog;
    protected Handler handler;
    protected boolean isShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.LoginDialogStyle);
        lifecycleOwner = new DialogLifecycleOwner();
        handler = new Handler(Looper.getMainLooper());

        // setupViewModel must run first: if getViewModel is still null here, setupUiEventObserver
        // returns and no events are ever observed.
        setupViewModel();
        setupUiEventObserver();
    }

    private void setupUiEventObserver() {
        if (getViewModel() == null) return;

        getViewModel().getUiEvent().observe(lifecycleOwner, event -> {
            // Events that arrive before onStart or after dismiss are dropped, not kept for later.
            if (!isShowing) return;

            if (event instanceof LoginUiEvent.ShowLoading) {
                showLoading(((LoginUiEvent.ShowLoading) event).message);
            } else if (event instanceof LoginUiEvent.HideLoading) {
                dismissLoading();
            } else if (event instanceof LoginUiEvent.ShowToast) {
                // The loading dialog is left as it is for a plain toast.
                Toast.makeText(getContext(),
                        ((LoginUiEvent.ShowToast) event).message,
                        Toast.LENGTH_SHORT).show();
            } else if (event instanceof LoginUiEvent.ShowToastAndHideLoading) {
                // 隐藏 Loading，在处理 Toast
                dismissLoading();
                showToast(((LoginUiEvent.ShowToastAndHideLoading) event).message);
            } else if (event instanceof LoginUiEvent.ShowSuccessToastAndHideLoading) {
                // The success message appears only on a loading dialog that already exists. This
                // branch does not dismiss it.
                LoadingDialog dialog = loadingDialog;
                if (dialog != null) {
                    dialog.showSuccess(((LoginUiEvent.ShowSuccessToastAndHideLoading) event).message);
                }
            }
        });
    }

    // 子类必须实现
    protected abstract void setupViewModel();
    /**
     * Subclasses may return null, and every use in this class checks for that.
     */
    protected abstract BaseViewModel getViewModel();

    @Override
    public void onStart() {
        super.onStart();
        isShowing = true;

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Neither a touch outside nor back cancels this dialog, while the loading dialog below
            // is made cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            if (window != null) {
                // 居中显示
                window.setGravity(Gravity.CENTER);
                // 设置透明背景
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * 显示加载层
     */
    protected void showLoading(String message) {
        if (getContext() == null) {
            return;
        }
        if (!isShowing) {
            return;
        }

        // Only one loading dialog exists at a time. Dismissing the old one also resets the
        // cancelled flag before it is set to false again.
        dismissLoading();

        if(getViewModel()!=null){
            getViewModel().setLoadingCancelled(false);
        }

        loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.setMessage(message);

        // 设置可取消
        loadingDialog.setCancelable(true);

        // 添加取消监听器，通知 ViewModel
        loadingDialog.setOnCancelListener(dialog -> {
            if(getViewModel()!=null){
                getViewModel().setLoadingCancelled(true);
                getViewModel().cancelCurrentOperation();
            }
        });

        try{
            loadingDialog.show();
        }catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
            if(getViewModel()!=null){
                getViewModel().setLoadingCancelled(true);
            }
        }


    }

    /**
     * 隐藏加载层
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(getViewModel()!=null){
                    getViewModel().setLoadingCancelled(false);
                }
                loadingDialog = null;
            }
        }
    }

    /**
     * 显示 Toast
     */
    protected void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 工具方法：dp 转 px
     */
    protected int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.0, so 28.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        // Before onStart only DialogFragment's own dismiss runs: it removes the fragment that show()
        // added, and ignores a second call.
        if (!isShowing) {
            super.dismiss();
            return;
        }
        // Clearing the flag first makes the observer ignore late events and sends a second dismiss
        // down the plain path above.
        isShowing = false;

        if (handler != null) {
            // Drops every pending post, so nothing queued on the handler runs after the dialog
            // closes.
            handler.removeCallbacksAndMessages(null);
        }

        if (getViewModel() != null) {
            // This is called directly because dismissLoading dismisses rather than cancels, so the
            // loading dialog's cancel listener does not fire.
            getViewModel().cancelCurrentOperation();
        }

        dismissLoading();

        if (getViewModel() != null) {
            getViewModel().deactivate();
        }

        super.dismiss();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so events delivered during teardown are ignored.
        isShowing = false;
        super.onDestroy();
        // 隐藏加载层
        dismissLoading();
        // 清理资源
        release();
    }

    /**
     * 释放资源
     */
    protected void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // After release the handler is null, so subclass code that posts later must check for
            // it.
            handler = null;
        }
        if (lifecycleOwner != null) {
            if (getViewModel() != null) {
                // Observers are removed before the owner is destroyed and the reference dropped.
                getViewModel().getUiEvent().removeObservers(lifecycleOwner);
            }
        }
        if (getViewModel() != null) {
            // After a dismiss, deactivate is called here a second time.
            getViewModel().deactivate();
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.destroy();
            lifecycleOwner = null;
        }
        loadingDialog = null;
    }
}
