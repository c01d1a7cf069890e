/*
 * Wraps an AlertDialog.Builder that starts with a preset warning title and message and can be
 * cancelled. Each setter replaces one part and returns this for chaining. shows() builds and
 * displays a new dialog from the current settings on every call.
 */
package com.lorvera.rhsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameToast {
    AlertDialog.Builder builder;

    public GameToast(Activity context) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("警告提示");
        builder.setMessage("服务器地址异常，记得联系技术大大");
        builder.setCancelable(true);
    }

    public GameToast setPositiveButtons(DialogInterface.OnClickListener listener) {
        // Uses the default button label. The overload below takes custom text.
        builder.setPositiveButton("我理解了", listener);
        return this;
    }

    public GameToast setPositiveButtons(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public GameToast setText(String title, String msg) {
        builder.setTitle(title);
        builder.setMessage(msg);
        return this;
    }

    public GameToast setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }


    public GameToast shows() {
        builder.show();
        return this;
    }


}
