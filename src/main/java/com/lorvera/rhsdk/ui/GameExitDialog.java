/*
 * Builds an exit-confirmation popup in code and shows it as soon as it is constructed. The
 * constructor sizes the content box from the screen size and orientation, creates and shows an
 * AlertDialog, then sets the generated view as that window's content. This Dialog's own window is
 * never shown. Callers attach confirm and cancel listeners after construction, and dismiss closes
 * the inner AlertDialog. setText and setTextColor change the title and message views that the
 * constructor created, and return this for chaining.
 */
package com.lorvera.rhsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameExitDialog extends Dialog {
    private Button btn_sure, btn_cancel;
    private TextView mTitle;
    private TextView mMessage;
    private Activity context;
    /**
     * Size of the centered content box in pixels. The constructor sets it before the layout is
     * built, because createContentViews reads it.
     */
    private int widthpx;
    private int heightpx;
    /**
     * The dialog that is actually displayed. Every visible effect of this class goes through it.
     */
    private AlertDialog mGameExitDialog;


    public GameExitDialog(Activity context) {
        super(context);
        this.context = context;
        // Landscape uses half the width and half the height. Portrait uses 80% of the width and
        // 40% of the height, and the +0.5 rounds to the nearest pixel. For example, a 1080x1920
        // portrait screen gives 864x768.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthpx = (int) (getScreenWidth_px(this.context) * 0.50 + 0.5);
            heightpx = (int) (getScreenHeight_px(this.context) * 0.50 + 0.5);
        } else {
            widthpx = (int) (getScreenWidth_px(this.context) * 0.80 + 0.5);
            heightpx = (int) (getScreenHeight_px(this.context) * 0.40 + 0.5);
        }
        mGameExitDialog = new AlertDialog.Builder(context).create();
        // Shown before the content is set, so the generated view replaces the AlertDialog's
        // default content.
        mGameExitDialog.show();
        mGameExitDialog.getWindow().setContentView(createContentViews(this.context));
    }


    /**
     * 生成对话框布局
     */
    public View createContentViews(Activity context) {
        //Background:
        RelativeLayout mBackground = new RelativeLayout(context);
        // Outer layer that fills the window. The content box is centered inside it.
        RelativeLayout.LayoutParams mBackgroundparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mBackground.setBackgroundColor(Color.parseColor("#FFFAFA"));
        mBackground.setLayoutParams(mBackgroundparam);

        //contentBackground
        RelativeLayout mContentBackground = new RelativeLayout(context);
        // Fixed to widthpx by heightpx and centered both ways.
        RelativeLayout.LayoutParams mContentBackgroundparam = new RelativeLayout.LayoutParams(widthpx, heightpx);
        mContentBackgroundparam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mContentBackgroundparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mContentBackground.setBackgroundColor(Color.parseColor("#FFFAFA"));
        mContentBackground.setLayoutParams(mContentBackgroundparam);

        // Set title
        RelativeLayout.LayoutParams mTitleparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTitleparam.topMargin = 20;
        mTitleparam.leftMargin = 20;
        mTitle = new TextView(context);
        // Fixed ids let the RelativeLayout rules refer to views. The divider is placed below the
        // title through this id.
        mTitle.setId(489);
        mTitle.setText("退出游戏");
        mTitle.setTextSize(21f);
        mTitle.setTextColor(Color.GRAY);
        mTitle.setLayoutParams(mTitleparam);

        //分割线：
        RelativeLayout.LayoutParams mDividerparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        mDividerparam.topMargin = 20;
        mDividerparam.addRule(RelativeLayout.BELOW, mTitle.getId());

        View mDivider = new View(context);
        mDivider.setId(189);
        mDivider.setBackgroundColor(Color.GRAY);
        mDivider.setLayoutParams(mDividerparam);

        // Set message
        RelativeLayout.LayoutParams mMessageparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mMessageparam.topMargin = 35;
        mMessageparam.bottomMargin = 30;
        // Centered in the content box, not placed relative to the divider, so it can overlap the
        // title or buttons if the box is small.
        mMessageparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mMessage = new TextView(context);
        mMessage.setId(589);
        mMessage.setText("亲爱的主人，您确定要退出嘛~");
        mMessage.setTextSize(18f);
        mMessage.setTextColor(Color.GRAY);
        mMessage.setLayoutParams(mMessageparam);

        // 按钮确定取消的父布局
        LinearLayout mBtnParent = new LinearLayout(context);
        // Button row as wide as the content box and pinned to its bottom edge.
        RelativeLayout.LayoutParams mBtnParentparam = new RelativeLayout.LayoutParams(widthpx,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBtnParentparam.topMargin = 10;
        mBtnParentparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBtnParent.setLayoutParams(mBtnParentparam);
        mBtnParent.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons share these params. Each asks for the full row width, and the equal weights
        // let LinearLayout shrink them to equal widths.
        LinearLayout.LayoutParams mbuttonparam = new LinearLayout.LayoutParams(
                widthpx,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mbuttonparam.weight = 1;
        mbuttonparam.setMargins(20, 0, 20, 30);

        // Set button1
        btn_sure = new Button(context);
        btn_sure.setId(920722);
        btn_sure.setText("确认");
        btn_sure.setTextSize(18f);
        btn_sure.setTextColor(Color.WHITE);
        btn_sure.setGravity(Gravity.CENTER);
        btn_sure.setBackgroundColor(Color.parseColor("#6BABF7"));
        // Only swaps the pressed color. It returns false so that the normal click handling, and
        // any listener set later, still runs.
        btn_sure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#5E9AE2"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#6BABF7"));
                }
                return false;
            }

        });
        btn_sure.setLayoutParams(mbuttonparam);

        // Set button2
        btn_cancel = new Button(context);
        btn_cancel.setId(920723);
        btn_cancel.setText("取消");
        btn_cancel.setTextSize(18f);
        btn_cancel.setTextColor(Color.WHITE);
        btn_cancel.setBackgroundColor(Color.parseColor("#CCCCCC"));
        btn_cancel.setGravity(Gravity.CENTER);
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#B5B5B5"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
                return false;
            }
        });

        // 把两个按钮加入父布局
        btn_cancel.setLayoutParams(mbuttonparam);
        mBtnParent.addView(btn_sure);
        mBtnParent.addView(btn_cancel);

        // 把以上布局加入背景布局中
        mContentBackground.addView(mTitle);
        mContentBackground.addView(mDivider);
        mContentBackground.addView(mMessage);
        mContentBackground.addView(mBtnParent);
        mBackground.addView(mContentBackground);
        return mBackground;
    }

    public void setPositiveOnClickListener(View.OnClickListener listener) {
        // The buttons exist once the constructor has returned, so listeners can be attached right
        // after construction.
        if (mGameExitDialog != null && btn_sure != null) {
            btn_sure.setOnClickListener(listener);
        }
    }

    public void setNegativeOnClickListener(View.OnClickListener listener) {
        if (mGameExitDialog != null && btn_cancel != null) {
            btn_cancel.setOnClickListener(listener);
        }
    }

    @Override
    public void dismiss() {
        // Closes the inner AlertDialog instead of calling the superclass dismiss.
        if (mGameExitDialog != null) {
            mGameExitDialog.dismiss();
        }

    }

    //获取屏幕的宽度 px
    public int getScreenWidth_px(Activity context) {
        // Reads metrics of the activity's default display, in raw pixels.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //  获取屏幕的高度 px
    public int getScreenHeight_px(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Returns this as a Dialog so calls can be chained.
     */
    public Dialog setText(String title, String msg) {
        mTitle.setText(title);
        mMessage.setText(msg);
        return this;
    }

    public Dialog setTextColor(int titleColor, int msgColor) {
        mTitle.setTextColor(titleColor);
        mMessage.setTextColor(msgColor);
        return this;
    }

}
