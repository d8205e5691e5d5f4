/*
 * Wraps a non-cancelable, full-width privacy consent dialog and reports the user's choice through
 * ResultOnclick. The constructor builds the dialog and wires all four clickable views to this
 * object, but show() must be called to display it. Either policy link passes API.PRIVACY to
 * onclickurl and leaves the dialog open. Agree or disagree dismisses the dialog first and then
 * reports true or false through onclick.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.R;
import com.solribex.app.Utils.DisplayUtil;

public class FirstPrivacyDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context mContext;
    private ResultOnclick resultOnclick;
    public FirstPrivacyDialog(Context context, ResultOnclick result) {
        this.mContext = context;
        this.resultOnclick = result;
        initView();
    }

    private void initView() {
        //初始化Dialog
        if (dialog == null) {
            //创建Dialog
            dialog = new Dialog(mContext, R.style.dialogWindowAnim);
            dialog.setContentView(R.layout.first_privacy_dialog);
            // 不可撤销
            dialog.setCancelable(false);
            //获取Dialog所在的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog的宽度为撑满屏幕
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // MATCH_PARENT width with CENTER gravity spans and centres the dialog; y then shifts
            // it 22dp from the centre, converted to pixels for the current density.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            lp.x = 0;
            lp.y = DisplayUtil.dp2px(22, mContext);
            dialogWindow.setAttributes(lp);
        }
        // 初始化View并点击事件
        TextView ysxytext = dialog.findViewById(R.id.ysxytext);
        TextView nonobt = dialog.findViewById(R.id.nonobt);
        TextView okbt = dialog.findViewById(R.id.okbt);

        TextView ysxytextyh= dialog.findViewById(R.id.ysxytextyh);
        ysxytextyh.setOnClickListener(this);
        // 隐私协议
        ysxytext.setOnClickListener(this);
        // 不同意
        nonobt.setOnClickListener(this);
        // 同意
        okbt.setOnClickListener(this);
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }
    public interface ResultOnclick{
        void onclick(boolean isok);
        void onclickurl(String url);
    }

    /**
     * resultOnclick is called without a null check, so the result passed to the constructor must
     * not be null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ysxytext://隐私协议
                resultOnclick.onclickurl(API.PRIVACY);
                break;

            case R.id.ysxytextyh://隐私协议
                resultOnclick.onclickurl(API.PRIVACY);
                break;
            // The dialog is dismissed before the callback runs, so it is already closing when the
            // caller reacts to the choice.
            case R.id.nonobt://不同意
                dialog.dismiss();
                resultOnclick.onclick(false);
                break;
            case R.id.okbt://同意
                dialog.dismiss();
                resultOnclick.onclick(true);
                break;

        }
    }
}
