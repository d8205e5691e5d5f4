/*
 * Shows a centred, non-cancelable confirm dialog as soon as it is constructed, and calls
 * ResultHandler.handle only when the OK view is clicked. The constructor builds and shows the
 * dialog, then wires the cancel and OK views to this object's onClick. Cancel only dismisses the
 * dialog, while OK calls the handler first and then dismisses.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.solribex.app.R;

public class NotificationSetingDialog implements OnClickListener {
    Context context;

    public interface ResultHandler {
        void handle();
    }

    private Dialog dialog;

    private ResultHandler handler;

    public NotificationSetingDialog(Context context, ResultHandler h) {
        this.context = context;
        this.handler = h;
        initDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quxiaobt:
                dialog.dismiss();
                break;
            // handler is called without a null check before dismiss, so the constructor must
            // receive a non-null ResultHandler.
            case R.id.tv_ok:
                handler.handle();
                dialog.dismiss();
                break;
            default:
                break;
        }

    }

    private void initDialog() {
        // dialog is always null on the only call, which comes from the constructor, so this build
        // branch always runs.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogTheme);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notifi_seting_dialog);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        dialog.show();
        initView();
    }

    private void initView() {
        View cancelButton = dialog.findViewById(R.id.quxiaobt);
        cancelButton.setOnClickListener(this);
        View tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);

    }
}
