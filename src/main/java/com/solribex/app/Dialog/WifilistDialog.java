/*
 * Presents a bottom-anchored, screen-width list of Wi-Fi network names and returns the one tapped.
 * The constructor builds, shows and wires the dialog, so it is visible as soon as it is created.
 * It is not cancelable, so back does not close it: only the cancel button or picking a name does,
 * and only picking a name calls ResultHandler.handle. show and dismiss let the caller reopen or
 * close the same instance, whose list and listeners were wired once in the constructor.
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

import com.solribex.app.Adapter.WifiNameAdapter;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.R;

import java.util.List;

public class WifilistDialog implements View.OnClickListener {
    private Dialog dialog;
    private ResultHandler handler;
    Context context;
    List<String> wifiNames;

    /**
     * Gets the tapped name string while the dialog is still open.
     */
    public interface ResultHandler {
        void handle(String name);
    }

    public WifilistDialog(Context context, List<String> wifiNames, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.wifiNames = wifiNames;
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
     * Redisplays the already-built dialog; no views or adapter are rebuilt.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            // With cancelable false the back key does not close the dialog, so the cancel button
            // must stay wired.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wifi_list_dialog);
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
        RecyclerView wifiList = (RecyclerView) dialog.findViewById(R.id.devicess);
        wifiList.setLayoutManager(new LinearLayoutManager(context));
        WifiNameAdapter adapter = new WifiNameAdapter();
        wifiList.setAdapter(adapter);
        adapter.addOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onClick(int position, String wifiName) {
                handler.handle(wifiName);
                dialog.dismiss();
            }
        });
        adapter.setDatas(wifiNames);
    }
}
