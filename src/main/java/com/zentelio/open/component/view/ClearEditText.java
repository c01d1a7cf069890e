/*
 * A horizontal compound input made of an EditText that fills the width, a "×" that empties it and
 * is visible only while there is text, and, with showSendCode, a send-code button. A single
 * TextWatcher handles every edit in order: clear-button visibility, an inline error from the
 * selected check, then the owner's text listener. Only one check mode is active at a time:
 * enabling a validation replaces the previous one, and disabling any of them sets none.
 * startCountDown needs the send button to exist.
 */
package com.zentelio.open.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentelio.open.login.R;
import com.zentelio.open.login.util.VerifyUtil;

/**
 * 带清除按钮的输入框；app:showSendCode 时带“获取验证码”按钮和倒计时。
 * A compound view, so getText() returns the plain String (never null, not trimmed).
 */
public class ClearEditText extends LinearLayout {

    /**
     * The check field holds one of these values; CHECK_NONE means no inline error is shown.
     */
    private static final int CHECK_NONE = 0, CHECK_PHONE = 1, CHECK_ACCOUNT = 2, CHECK_PASSWORD = 3;

    private final EditText editText;
    private final TextView tvClear;
    /**
     * Null unless app:showSendCode is true.
     */
    private TextView tvSendCode;
    private OnTextChangeListener onTextChangeListener;
    private OnSendCodeClickListener onSendCodeClickListener;
    private int check = CHECK_NONE;

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnSendCodeClickListener {
        void onSendCodeClick();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The TypedArray is recycled only after every attribute has been read from it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setHint(a.getString(R.styleable.ClearEditText_android_hint));
        // Falls back to plain text when the layout gives no inputType.
        editText.setInputType(a.getInt(R.styleable.ClearEditText_android_inputType, InputType.TYPE_CLASS_TEXT));
        // Width 0 with weight 1 lets the EditText take all the space the clear and send buttons
        // leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvClear = new TextView(context);
        tvClear.setText("×");
        tvClear.setPadding(16, 0, 16, 0);
        tvClear.setVisibility(GONE);
        // Setting empty text runs the TextWatcher, which hides this button, clears the error and
        // sends "" to the listener.
        tvClear.setOnClickListener(v -> editText.setText(""));
        addView(tvClear);

        if (a.getBoolean(R.styleable.ClearEditText_showSendCode, false)) {
            tvSendCode = new TextView(context);
            tvSendCode.setText("获取验证码");
            tvSendCode.setTextColor(getResources().getColorStateList(R.color.text_send_code, null));
            tvSendCode.setOnClickListener(v -> {
                if (onSendCodeClickListener != null) {
                    onSendCodeClickListener.onSendCodeClick();
                }
            });
            addView(tvSendCode);
        }
        a.recycle();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                tvClear.setVisibility(text.isEmpty() ? GONE : VISIBLE);
                // The check uses trimmed text, but empty text clears the error. For example, with
                // password checking, "abc" shows the password error and "" shows none.
                editText.setError(text.isEmpty() ? null : checkError(text.trim()));
                if (onTextChangeListener != null) {
                    // The listener receives the untrimmed text.
                    onTextChangeListener.onTextChange(text);
                }
            }
        });
    }

    /** The same rules RegisterPage and the phone checks apply on submit. */
    private String checkError(String text) {
        switch (check) {
            case CHECK_PHONE:
                return VerifyUtil.isValidPhoneNumber(text, true) ? null : "请输入正确的手机号";
            case CHECK_ACCOUNT:
                // Four to sixteen letters or digits with at least one letter: "ab12" passes and
                // "1234" fails.
                return text.matches("^(?=.*[a-zA-Z])[a-zA-Z0-9]{4,16}$") ? null : "账号必须是4-16位数字和字母的组合";
            case CHECK_PASSWORD:
                return text.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[!-~]{8,12}$") ? null : "密码必须是8-12位包含字母和数字的组合";
            default:
                return null;
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public void setOnSendCodeClickListener(OnSendCodeClickListener listener) {
        this.onSendCodeClickListener = listener;
    }

    /** Disables the send button for 60 s, showing the seconds left. */
    public void startCountDown() {
        // tvSendCode is null when the view was built without showSendCode, so this call then
        // throws a NullPointerException.
        tvSendCode.setEnabled(false);
        tick(60);
    }

    private void tick(int seconds) {
        // Counts 60, 59 … 1, one step per second through postDelayed on the button; at 0 it
        // restores the label and re-enables the button.
        if (seconds == 0) {
            tvSendCode.setText("获取验证码");
            tvSendCode.setEnabled(true);
            return;
        }
        tvSendCode.setText(seconds + "s");
        tvSendCode.postDelayed(() -> tick(seconds - 1), 1000);
    }

    public void enablePhoneValidation(boolean enable) {
        // Disabling resets the mode to none even if a different check was active, so the last call
        // wins.
        check = enable ? CHECK_PHONE : CHECK_NONE;
    }

    public void enableAccountValidation(boolean enable) {
        check = enable ? CHECK_ACCOUNT : CHECK_NONE;
    }

    public void enablePasswordValidation(boolean enable) {
        check = enable ? CHECK_PASSWORD : CHECK_NONE;
    }
}
