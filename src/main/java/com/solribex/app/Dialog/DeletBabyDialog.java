/*
 * Two-button confirmation dialog on delet_baby_dialog. okbt closes it and then runs the subclass's
 * okbt(), while wifisetnono only closes it. Touching outside the dialog does not dismiss it.
 */
package com.solribex.app.Dialog;

import android.content.Context;
import android.view.View;

import com.solribex.app.R;

public abstract class DeletBabyDialog extends BaseDialog {

    public DeletBabyDialog(Context context) {
        super(context);
    }


    @Override
    protected void initVariable() {

    }

    @Override
    protected void findView() {
        findViewById(R.id.okbt).setOnClickListener(this);
        findViewById(R.id.wifisetnono).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okbt:
                dismiss();
                okbt();
                break;
            case R.id.wifisetnono:
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.delet_baby_dialog;
    }

    @Override
    protected boolean canceledOnTouchOutside() {
        return false;
    }

    /**
     * Called only after the okbt button is tapped and the dialog has been dismissed.
     */
    public abstract void okbt();


}
