/*
 * Offers take-photo, pick-picture and cancel choices in a bottom dialog and reports the choice to
 * an OnSelectedListener as 0, 1 or 2. The constructor inflates the menu view once and points all
 * three buttons at this object, so the listener can be set at any time before a click. showDialog
 * builds a new Dialog around that same view on each call, and dismissDialog closes it. Clicks
 * never dismiss the dialog themselves, and with no listener set they do nothing.
 */
package com.solribex.app.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.solribex.app.R;

public class SelectPictureDialog implements OnClickListener {
    Context context;
    /**
     * Inflated once in the constructor and reused by every showDialog call.
     */
    private View mMenuView;
    private Button takePhotoBtn,pickPictureBtn,cancelBtn;
    private Dialog dialog;
    private OnSelectedListener mOnSelectedListener;

    public SelectPictureDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          mMenuView = inflater.inflate(R.layout.get_image_dialog, null);
        takePhotoBtn = (Button) mMenuView.findViewById(R.id.takePhotoBtn);
        pickPictureBtn = (Button) mMenuView.findViewById(R.id.pickPhotoBtn);
        cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);

        takePhotoBtn.setOnClickListener(this);
        pickPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Each call replaces the dialog field with a new dialog, so dismissDialog only reaches the
     * most recent one.
     */
    public void showDialog(Activity  activity) {
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        // A view can have only one parent, so the menu view is detached from the previous dialog's
        // content first; otherwise setContentView would throw IllegalStateException.
        if (mMenuView.getParent() != null) {
            ((ViewGroup) mMenuView.getParent()).removeView(mMenuView);
        }
        dialog.setContentView(mMenuView);
        // An outside touch does not close the dialog, but back press still can, because the dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    public void dismissDialog() {
        // A null field is ignored. The field is cleared only when the dialog was showing, so a
        // hidden dialog keeps its reference.
        if (dialog != null) {
            if(dialog.isShowing()){
                dialog.dismiss();
                dialog=null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhotoBtn:
                if (mOnSelectedListener != null) {
                    //6.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ((Activity)context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            return;
                        }
                    }
                    mOnSelectedListener.OnSelected(v, 0);
                }
                break;
            case R.id.pickPhotoBtn:
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.OnSelected(v, 1);
                }
                break;
            case R.id.cancelBtn:
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.OnSelected(v, 2);
                }
                break;
            default:
                break;
        }
    }


    /**
     * i is 0 for take photo, 1 for pick picture and 2 for cancel.
     */
    public interface OnSelectedListener {
        void OnSelected(View v, int i);
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        mOnSelectedListener = selectedListener;
    }


}
