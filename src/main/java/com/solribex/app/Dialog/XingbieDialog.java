/*
 * Abstract bottom-sheet dialog that lists the entries of a SexBean and hands the tapped entry to
 * the subclass through isNanNv. The constructor does all the work: it builds the screen-width
 * dialog, shows it and fills the list from sexBean.getData(). A subclass therefore only supplies
 * isNanNv. Picking a row calls isNanNv and then dismisses; the cancel button dismisses without
 * calling it.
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

import com.solribex.app.Adapter.SexlistAdapter;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.R;
import com.solribex.app.bean.SexBean;

public abstract class XingbieDialog implements View.OnClickListener {
    private Dialog dialog;
    SexBean sexBean;

    /**
     * sexBean is assigned inside this block, before initView reads it through getData.
     */
    public XingbieDialog(Context context, SexBean sexBean) {
        if (dialog == null) {
            this.sexBean = sexBean;
            dialog = new Dialog(context, R.style.mytime_dialog);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.xingbie_dialog);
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
        initView(context);
    }

    /**
     * Context comes in as a parameter because the class keeps no context field, and the list's
     * layout manager needs one.
     */
    private void initView(Context context) {
        dialog.findViewById(R.id.quxiaobt).setOnClickListener(this);
        dialog.findViewById(R.id.nanbao).setOnClickListener(this);
        dialog.findViewById(R.id.nvbao).setOnClickListener(this);
        RecyclerView modeList = (RecyclerView) dialog.findViewById(R.id.sexlist);
        modeList.setLayoutManager(new LinearLayoutManager(context));
        SexlistAdapter adapter = new SexlistAdapter();
        modeList.setAdapter(adapter);
        adapter.setDatas(sexBean.getData());
        adapter.addOnItemClickListener(new OnItemClickListener<SexBean.DataBean>() {
            @Override
            public void onClick(int position, SexBean.DataBean bean) {
                // The subclass hook runs before dismissal, while the dialog is still visible.
                isNanNv(bean);
                dialog.dismiss();
            }
        });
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
     * Receives the tapped list entry.
     */
    public abstract void isNanNv(SexBean.DataBean isnan);
}
