/*
 * Base for dialogs built from a layout. onCreate strips the title, sets the layout, makes the
 * window background transparent and applies the outside-touch rule, then calls findView() and
 * initVariable() in that order. The class itself is the click listener for each view, so
 * subclasses handle all clicks in one onClick.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Dialog基类
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;

    public BaseDialog(Context context) {
        // Without an explicit theme, the dialog uses the device default dialog theme with no
        // action bar.
        super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.context = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first, because requestWindowFeature only works before setContentView and
        // findView() needs the content view to exist.
        init();
        findView(); // Bind all view of page
        initVariable();
    }

    /**
     * 为多个View设置点击监听
     */
    protected <V extends View> void setOnClick(int... viewId) {
        if (viewId.length > 0) {
            for (int id : viewId) {
                // Every id must exist in the layout; otherwise findViewById returns null and this
                // line throws.
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉dialog默认的标题
        setContentView(getLayoutResId());
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(canceledOnTouchOutside());
    }

    /**
     * Dialog layout设置
     */
    protected abstract int getLayoutResId();

    /**
     * Bind all view of page
     */
    protected abstract void findView();

    /**
     * Initial variable
     */
    protected abstract void initVariable();

    /**
     * 设置点击外部区域是否可以消失
     */
    protected abstract boolean canceledOnTouchOutside();

}
