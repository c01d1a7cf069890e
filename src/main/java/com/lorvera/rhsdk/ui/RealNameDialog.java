/*
 * Shows a real-name verification dialog, built from the "mnw_realname_layout_a" layout, with
 * fields for name and ID card number and cancel and confirm buttons. onCreate looks up the views
 * by resource name, so the layout must define every id used. The back key and outside touches
 * cannot cancel the dialog. In auth mode 2 the cancel button is hidden, so confirm is the only
 * control left. Confirming trims both fields and checks name emptiness, name format, ID emptiness
 * and ID format in that order, stopping at the first failure with a tip.
 */
package com.lorvera.rhsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvera.rhsdk.utils.ResourceHelper;

public class RealNameDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView mContentTV;
    private EditText mUserNameET;
    private EditText mCardIdET;
    private TextView mCancleTV;
    private TextView mConfirmTV;
    /**
     * Set only by the two-argument constructor. It is 0 otherwise, which keeps the cancel button
     * visible.
     */
    private int mOpenRealNameAuth;

    public RealNameDialog(Activity context) {
        super(context, ResourceHelper.getIdentifier(context, "dialog_with_alpha", "style"));
        mContext = context;
    }

    public RealNameDialog(Activity context, int openRealNameAuth) {
        super(context, ResourceHelper.getIdentifier(context, "dialog_with_alpha", "style"));
        mContext = context;
        mOpenRealNameAuth = openRealNameAuth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(mContext, "mnw_realname_layout_a", "layout"));
        mContentTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtContent", "id"));
        mUserNameET = findViewById(ResourceHelper.getIdentifier(mContext, "editUserName", "id"));
        mCardIdET = findViewById(ResourceHelper.getIdentifier(mContext, "editID", "id"));
        mCancleTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtCancle", "id"));
        mConfirmTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtConfirm", "id"));
        mCancleTV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if(mOpenRealNameAuth==2){
            mCancleTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked id is compared with an id looked up by resource name on each click.
        if (v.getId() == ResourceHelper.getIdentifier(mContext, "txtCancle", "id")) {
            dismiss();
        }
        // tips:判断实名认证
        if (v.getId() == ResourceHelper.getIdentifier(mContext, "txtConfirm", "id")) {
            // Trimming makes a value of only spaces count as empty.
            String userName = mUserNameET.getText().toString().trim();
            String cardId = mCardIdET.getText().toString().trim();

            if (TextUtils.isEmpty(userName)) {
                ResourceHelper.showTipStr(mContext, "真实姓名不能为空");
                return;
            }
            if (!isLegalName(userName)) {
                ResourceHelper.showTipStr(mContext, "输入的姓名格式有误");
                return;
            }

            if (TextUtils.isEmpty(cardId)) {
                ResourceHelper.showTipStr(mContext, "身份证号不能为空");
                return;
            }
            if (!isIdCardNum(cardId)) {
                ResourceHelper.showTipStr(mContext, "输入的身份证号码格式有误");
                return;
            }
        }
    }
    /**
     * Passes a run of CJK characters from U+4E00 to U+9FA5, or two such runs joined by exactly one
     * "·" or "•". A leading or trailing dot, two dots or any Latin letter fails. A null name
     * throws.
     */
    public static boolean isLegalName(String name) {
        String regex = "";
        boolean isLeagalName = false;
        if (name.contains("·") || name.contains("•")) {
            regex = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$";
            if (name.matches(regex)) {
                isLeagalName = true;
            }
        } else {
            regex = "^[\\u4e00-\\u9fa5]+$";
            if (name.matches(regex)) {
                isLeagalName = true;
            }
        }
        return isLeagalName;
    }

    /**
     * Checks format only: 15 digits, or 17 digits followed by a digit, X or x. For example, an
     * 18-character value ending in "X" passes and 16 digits fail.
     */
    public static boolean isIdCardNum(String idCardNum) {
        String regex = "";
        boolean isIdCardNum = false;
        regex = "^\\d{15}$|^\\d{17}[0-9Xx]$";
        if (idCardNum.matches(regex)) {
            isIdCardNum = true;
        }
        return isIdCardNum;
    }



}
