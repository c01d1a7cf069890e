/*
 * A non-cancellable two-button dialog shown after registration that asks the user to bind a phone.
 * The positive button calls the listener's onBindPhone and the negative button calls its cancel;
 * with no listener set, either button just closes the dialog.
 */
package com.zentelio.open.component.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 注册成功后的绑定手机号引导（去绑定 / 以后再说）
 */
public class BindPhoneGuideDialog extends DialogFragment {
    /**
     * Null until setOnBindPhoneListener is called; both button handlers check it before calling,
     * so a missing listener causes no error.
     */
    private OnBindPhoneListener onBindPhoneListener;

    public interface OnBindPhoneListener {
        void onBindPhone();

        void cancel();
    }

    public void setOnBindPhoneListener(OnBindPhoneListener listener) {
        this.onBindPhoneListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only the two buttons close it, so one of the two answers always reaches the listener.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle("注册成功")
                .setMessage("绑定手机号，账号更安全，也可用手机号找回密码")
                .setPositiveButton("去绑定", (d, w) -> {
                    if (onBindPhoneListener != null) onBindPhoneListener.onBindPhone();
                })
                .setNegativeButton("以后再说", (d, w) -> {
                    if (onBindPhoneListener != null) onBindPhoneListener.cancel();
                })
                .create();
    }
}
