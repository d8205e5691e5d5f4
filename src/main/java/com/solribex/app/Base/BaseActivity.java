/*
 * Base for the app's activities. onCreate runs a fixed sequence: annotation injection, then the
 * header lookup, then initView and finally initDate. Subclasses therefore fill in those two hooks
 * instead of overriding onCreate. The class also owns one lazily built loading dialog, shown and
 * dismissed through guarded helpers.
 */
package com.solribex.app.Base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solribex.app.Dialog.LoadingDialog;
import com.solribex.app.R;

import org.xutils.x;

/**
 * 各个Activity类的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 头部标题（布局里没有头部时为null）
     */
    protected TextView incHeader_title_TV;
    /**
     * 加载框，只建一个
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取@ContentView设置布局，并注入@ViewInject字段
        x.view().inject(this);
        // findViewById returns null when the layout has no header, so subclasses must check the
        // field before using it.
        incHeader_title_TV = (TextView) findViewById(R.id.incHeader_title_TV);
        // initView runs before initDate, so data setup can rely on the injected views.
        initView();
        initDate();
    }

    /**
     * 初始化View相关数据
     */
    public abstract void initView();

    /**
     * 网络请求数据对象初始化
     */
    public abstract void initDate();

    /**
     * 显示loading
     */
    public void showLoading() {
        if (loadingDialog == null) {
            // The dialog is built on first use and then reused, so repeated calls never stack
            // several dialogs.
            loadingDialog = new LoadingDialog(this);
        }
        // Showing a dialog on a finishing activity can fail with a window error. A dialog already
        // visible is left alone.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 取消Loadding
     */
    public void cancelLoading() {
        // Safe to call before showLoading was ever called, or twice in a row; both cases do
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 打开Activity
     */
    public void startactivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
