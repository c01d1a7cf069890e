/*
 * Shows a real-name verification dialog, built from the "mnw_realname_layout_b" layout, with
 * fields for name and ID card number, a close button and a switch-account link. onCreate looks up
 * each view by resource name, so the layout must define every id it uses. The back key and outside
 * touches cannot cancel the dialog. In auth mode 2 the close button is hidden as well, which
 * leaves switching account or confirming. Confirming trims both fields and checks them in order,
 * and stops with a tip at the first one that fails.
 */
package com.lorvera.rhsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.utils.ResourceHelper;

public class CustomRealNameDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private ImageButton mCloseIB;
    private TextView mContentTV;
    private EditText mUserNameET;
    private EditText mCardIdET;
    private ImageView mGiftIV;
    private TextView mSwitchTV;
    private TextView mConfirmTV;
    /**
     * Set only by the two-argument constructor. It stays 0 with the one-argument constructor, so
     * the close button remains visible.
     */
    private int mOpenRealNameAuth;


    public CustomRealNameDialog(Activity context) {
        super(context, ResourceHelper.getIdentifier(context, "dialog_with_alpha", "style"));
        mContext = context;

    }

    public CustomRealNameDialog(Activity context, int openRealNameAuth) {
        super(context, ResourceHelper.getIdentifier(context, "dialog_with_alpha", "style"));
        mContext = context;
        mOpenRealNameAuth = openRealNameAuth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(mContext, "mnw_realname_layout_b", "layout"));
        mCloseIB = findViewById(ResourceHelper.getIdentifier(mContext, "close", "id"));
        mContentTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtContent", "id"));
        mUserNameET = findViewById(ResourceHelper.getIdentifier(mContext, "editUserName", "id"));
        mCardIdET = findViewById(ResourceHelper.getIdentifier(mContext, "editID", "id"));
        mGiftIV = findViewById(ResourceHelper.getIdentifier(mContext, "gift", "id"));
        mSwitchTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtSwitch", "id"));
        mConfirmTV = findViewById(ResourceHelper.getIdentifier(mContext, "txtConfirm", "id"));
        mCloseIB.setOnClickListener(this);
        mSwitchTV.setOnClickListener(this);
        mConfirmTV.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if(mOpenRealNameAuth==2){
            mCloseIB.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id looked up by resource name at click time.
        // The ids are not cached from onCreate.
        if (v.getId() == ResourceHelper.getIdentifier(mContext, "close", "id")) {

            dismiss();
        }
        if (v.getId() == ResourceHelper.getIdentifier(mContext, "txtSwitch", "id")) {

            dismiss();
            //切换账号
            MNWSDK.getInstance().onSwitchAccount();
        }
        // tips:判断实名认证
        if(v.getId()==ResourceHelper.getIdentifier(mContext,"txtConfirm","id")){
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
     * "·" or "•". A leading dot, two dots, spaces or Latin letters all fail. A null name throws
     * from contains.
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
     * Checks format only: 15 digits, or 17 digits followed by a digit, X or x. For example, 17
     * digits plus "x" pass and 16 digits fail. No check digit is computed.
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
