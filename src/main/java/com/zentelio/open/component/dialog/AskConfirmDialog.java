/*
 * Asks a yes-or-no question in an AlertDialog and forwards the choice to a listener. Set the title
 * and listener before showing, since onCreateDialog reads them when it builds the dialog.
 */
package com.zentelio.open.component.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 确认对话框（确定 / 取消）
 */
public class AskConfirmDialog extends DialogFragment {
    /**
     * These are plain fields, so they exist only on the instance they were set on.
     */
    private String title;
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onSure();

        void cancel();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setPositiveButton("确定", (d, w) -> {
                    // With no listener set, either button just closes the dialog.
                    if (onConfirmListener != null) onConfirmListener.onSure();
                })
                .setNegativeButton("取消", (d, w) -> {
                    if (onConfirmListener != null) onConfirmListener.cancel();
                })
                .create();
    }
}
