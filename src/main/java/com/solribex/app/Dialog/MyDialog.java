/*
 * Wraps a non-cancelable Dialog built from the dialog_message layout and offers setters for its
 * message text, button labels, button visibility and click listeners. Each setter returns the same
 * instance, so calls can be chained before show(). The buttons have no behaviour until a listener
 * is set, and closing is left to that listener through dismiss(). The message view and both
 * buttons are looked up once in the constructor and kept in fields for every setter to reuse.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solribex.app.R;

public class MyDialog {
    private TextView content;
    private EditText content_edittext;
    private Button okBtn;//弹窗确定按钮
    private Button cancelBtn;
    private Dialog dialog;
    private BuntClick buntClick;
    private RadioButton dialog_radiobt1, dialog_radiobt2;

    public MyDialog(Context context, int layout) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCancelable(false);
          View  dialogView = View.inflate(context, R.layout.dialog_message, null);
          dialog.setContentView(dialogView);
          content = (TextView) dialogView.findViewById(R.id.dialog_common_message);
          okBtn = (Button) dialogView.findViewById(R.id.dialog_common_ensure);
          cancelBtn = (Button) dialogView.findViewById(R.id.dialog_common_cancel);

    }



    /**
     * GONE, rather than INVISIBLE, removes the button from the layout, so it takes no space.
     */
    public MyDialog setcancelbutenIsshow(boolean isShowcancelButten) {
        if (isShowcancelButten) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        return this;
    }

    public MyDialog setOKbutenIsshow(boolean isShowOkButten) {
        if (isShowOkButten) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }
        return this;
    }



    /**
     * Null text is ignored and the current text is kept, rather than cleared.
     */
    public MyDialog setContentText(CharSequence s) {
        if (content != null && s != null)
            content.setText(s);
        return this;
    }

    public MyDialog setContentEditext( String s) {
        if (content_edittext != null && s != null)
            content_edittext.setText(s);
        return this;
    }

    //确定按钮
    public MyDialog setOkButtonText(String s) {
        if (okBtn != null && s != null) {
            okBtn.setText(s);
        }
        return this;
    }

    /**
     * A null listener removes any click handling already set on the button.
     */
    public MyDialog setOkOnclickListener(View.OnClickListener l) {
        if (okBtn != null) {
            okBtn.setOnClickListener(l);
        }
        return this;
    }

    //取消按钮
    public MyDialog setCancelButtonText(String s) {
        if (cancelBtn != null && s != null)
            cancelBtn.setText(s);
        return this;
    }

    /**
     * Same pattern as the OK button: a null listener clears the cancel button's click handling.
     */
    public MyDialog setCancelOnclickListener(View.OnClickListener l) {
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(l);
        }
        return this;
    }

    /**
     * Applies to back press and, unless touch-outside cancel has been set separately, to outside
     * touches as well.
     */
    public MyDialog setCancelable(boolean b) {
        dialog.setCancelable(b);
        return this;
    }
    /**
     * Returns an empty string rather than null when the edit text field is not set.
     */
    public String getContentEditext(){
        return content_edittext != null ? content_edittext.getText().toString() : "";
    }
    public RadioButton getRadiobt1(){
        return dialog_radiobt1;
    }
    public RadioButton getRadiobt2(){
        return dialog_radiobt2;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setbuntenclick(BuntClick buntenclick){
        this.buntClick=buntenclick;
    }
    public interface BuntClick{
        void onbuntclick();
        void onbuntclick(int position,Object todate);
    }
    public interface BuntClick2{
        void onbuntclick(int position);
    }

    String provincename;
    Button yzmbtView;
    // 倒计时
    int  time=60;
    /**
     * Runs a countdown on the main looper, driven by message 100. Each message decrements time,
     * and while time is above zero the handler shows the seconds left on yzmbtView and posts
     * itself again one second later. Starting from 60, the button shows 59 after the first
     * message, and the chain stops after 60 messages with the resend text. Nothing runs until
     * something sends a first message 100.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                time--;
                // The <= check followed by the reset to 0 keeps time from going negative if extra
                // messages arrive.
                if (time <= 0) {
                    time = 0;
                    yzmbtView.setText("重新发送");

                }else {
                    yzmbtView.setText(time + " 秒");
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
}
