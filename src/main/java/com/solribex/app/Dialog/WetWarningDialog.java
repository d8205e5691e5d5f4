/*
 * Shows a bottom-anchored, screen-width dialog listing MashuBean.DataBean entries and reports the
 * one the user taps. The constructor stores the context, list and callback, then builds and shows
 * the dialog at once, so callers never call show themselves. Tapping a row passes that bean to
 * ResultHandler.handle and then closes the dialog. The cancel button, or back since the dialog is
 * cancelable, closes it without any callback.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solribex.app.Adapter.MaShuAdapter;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.R;
import com.solribex.app.bean.MashuBean;

import java.util.List;

public class WetWarningDialog implements View.OnClickListener {
    private Dialog dialog;
    private ResultHandler handler;
    List<MashuBean.DataBean> wetWarningListBean;
    Context context;

    /**
     * Receives the tapped bean; it runs before the dialog is dismissed, so the dialog is still
     * showing while the handler works.
     */
    public interface ResultHandler {
        void handle(MashuBean.DataBean name);
    }

    /**
     * Creating an instance is enough to display the dialog; there is no separate show method.
     */
    public WetWarningDialog(Context context, List<MashuBean.DataBean> wetWarningListBean, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.wetWarningListBean = wetWarningListBean;
        initDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quxiaobt:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Only the width is forced, to the screen's pixel width; the height is left to the layout. The
     * dialog is shown first, and only then does initView wire the cancel button and the list.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wetwaring_list_dialog);
            Window window = dialog.getWindow();
            //设置显示位置
            window.setGravity(Gravity.BOTTOM);
//            设置进出动画效果
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
            DisplayMetrics metrics = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.width = metrics.widthPixels; // 宽度等于屏幕宽度
            window.setAttributes(p);
        }
        dialog.show();
        initView();
    }

    private void initView() {
        dialog.findViewById(R.id.quxiaobt).setOnClickListener(this);//取消按钮
        RecyclerView modeList = (RecyclerView) dialog.findViewById(R.id.devicess);
        modeList.setLayoutManager(new LinearLayoutManager(context));
        MaShuAdapter adapter = new MaShuAdapter();
        modeList.setAdapter(adapter);
        // The row listener is the only path that calls the handler; it reports first and dismisses
        // second.
        adapter.addOnItemClickListener(new OnItemClickListener<MashuBean.DataBean>() {
            @Override
            public void onClick(int position, MashuBean.DataBean bean) {
                String label = bean.getLabel();
                String value = bean.getValue();
                handler.handle(bean);
                dialog.dismiss();
            }
        });
        // With an empty list, the cancel button and back are the only ways to close the dialog.
        adapter.setDatas(wetWarningListBean);
    }
}
