/*
 * Shows a full-width month picker docked at the bottom of the screen as soon as it is constructed,
 * and returns the picked month as a year-month string through ResultHandler. The constructor
 * builds and shows the non-cancelable dialog, then wires the cancel button and the MonthPicker
 * listener. A selection calls the handler and closes the dialog, while cancel closes it without
 * calling the handler.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.solribex.app.R;
import com.sinfeeloo.monthpicker.MonthPicker;

public class MonthDialog implements OnClickListener {
    Context context;

    public interface ResultHandler {
        void handle(String chooseDateTime);
    }

    private Dialog dialog;

    private ResultHandler handler;
    public MonthDialog(Context context, ResultHandler h) {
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

            default:
                break;
        }

    }
    private void initDialog() {
        // dialog is always null on the only call, which comes from the constructor, so this build
        // branch always runs.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.month_dialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses the display's full pixel width so the sheet spans the screen from edge to edge.
            lp.width = d.widthPixels;
            window.setAttributes(lp);
        }
        dialog.show();
        initView();
    }



    private void initView() {
        View cancelButton = dialog.findViewById(R.id.quxiaobt);
        cancelButton.setOnClickListener(this);

        MonthPicker monthv = dialog.findViewById(R.id.monthv);
        monthv.setOnMonthSelectEventListener(new MonthPicker.OnMonthSelectEventListener() {

            @Override
            public void onMonthSelected(String year, String month) {
                // Single-digit months get a leading zero, so month "7" becomes "07" while "12"
                // stays as it is. With year "2020" the handler receives "2020-07".
                month = 1 == month.length() ? "0" + month : month;
                // handler is called without a null check, so the constructor must receive a
                // non-null ResultHandler.
                handler.handle(year+"-" + month);
                dialog.dismiss();

            }
        });
    }
}
