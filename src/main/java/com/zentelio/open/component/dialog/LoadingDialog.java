/*
 * A title-less loading dialog with a spinner and one line of text. setMessage changes the text
 * while loading, and showSuccess turns the dialog into a short-lived success notice that dismisses
 * itself.
 */
package com.zentelio.open.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentelio.open.login.R;

/**
 * 加载层
 */
public class LoadingDialog extends Dialog {
    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // A transparent window background means only the layout's own content is drawn, without
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvMessage = findViewById(R.id.tvLoadingMessage);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /** Replaces the spinner with the success message, then closes itself after 1 s. */
    public void showSuccess(String message) {
        // Nothing in this class makes pbLoading visible again, so a later setMessage on the same
        // instance still shows no spinner.
        findViewById(R.id.pbLoading).setVisibility(View.GONE);
        tvMessage.setText(message);
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 1000);
    }
}
