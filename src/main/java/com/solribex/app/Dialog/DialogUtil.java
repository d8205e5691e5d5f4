/*
 * Builds and shows no-title confirmation dialogs from the shared message layout, and passes button
 * presses to a MessageDialogListener instead of closing the dialog itself. Both showConfirmDialog
 * variants follow the same steps. Each one inflates the layout, hides the message view when the
 * text is null or empty, and wires the cancel and confirm buttons to onCancel and onConfirm with
 * the AlertDialog as the argument. It then clears those click listeners when the dialog is
 * dismissed. The Spanned variant also sets the button labels and whether the dialog can be
 * cancelled. Each call creates, shows and returns a new dialog.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solribex.app.R;

public class DialogUtil {




    /**
     * Neither button dismisses the dialog here, because the listener receives the dialog and must
     * close it. With a null listener both buttons do nothing, and the dialog can only be closed by
     * back press or an outside touch, since an AlertDialog stays cancelable by default.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, final MessageDialogListener messageDialogListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup dialoglView = (ViewGroup) inflater.inflate(R.layout.dialog_message, null);
        builder.setView(dialoglView);
        final AlertDialog alertDialog = builder.create();
        // This must come before show(), which installs the content; it removes the title area from
        // the window.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // message text
        if (message == null || message.length() == 0) {
            dialoglView.findViewById(R.id.dialog_common_message).setVisibility(View.GONE);
        } else {
            TextView content = (TextView) dialoglView.findViewById(R.id.dialog_common_message);
            content.setText(message);
        }

        // cancel button
        final Button cancelBtn = (Button) dialoglView.findViewById(R.id.dialog_common_cancel);
        final Button confirmBtn_ok = (Button) dialoglView.findViewById(R.id.dialog_common_ensure);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialogListener != null) {
                    messageDialogListener.onCancel(alertDialog);
                }
            }
        });

        // confirm button
        confirmBtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialogListener != null) {
                    messageDialogListener.onConfirm(alertDialog);
                }
            }
        });

        // Clearing both button listeners on dismiss drops their references to the listener and the
        // dialog once it closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelBtn.setOnClickListener(null);
                confirmBtn_ok.setOnClickListener(null);
            }
        });

        alertDialog.show();
        return alertDialog;
    }


    /**
     * Passes null for both labels, so the buttons get the fixed default texts chosen in the full
     * overload.
     */
    public static AlertDialog showConfirmDialog(Context context, Spanned message, final MessageDialogListener messageDialogListener, Boolean outsideClose) {
        return showConfirmDialog(context, message, messageDialogListener, outsideClose, null, null);
    }

    /**
     * outsideClose is unboxed when passed to setCancelable, so a null value throws
     * NullPointerException.
     */
    public static AlertDialog showConfirmDialog(Context context, Spanned message, final MessageDialogListener messageDialogListener, Boolean outsideClose, String sure, String cancel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup dialoglView = (ViewGroup) inflater.inflate(R.layout.dialog_message, null);
        builder.setView(dialoglView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // message text
        if (message == null || message.length() == 0) {
            dialoglView.findViewById(R.id.dialog_common_message).setVisibility(View.GONE);
        } else {
            TextView content = (TextView) dialoglView.findViewById(R.id.dialog_common_message);
            content.setText(message);
        }

        // cancel button
        final Button cancelBtn = (Button) dialoglView.findViewById(R.id.dialog_common_cancel);
        // Only null falls back to the fixed default label; an empty string is used as given and
        // leaves the button blank.
        if (cancel == null) {
            cancelBtn.setText("退出");
        } else {
            cancelBtn.setText(cancel);
        }
        final Button confirmBtn_ok = (Button) dialoglView.findViewById(R.id.dialog_common_ensure);
        if (sure == null) {
            confirmBtn_ok.setText("立即更新");
        } else {
            confirmBtn_ok.setText(sure);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialogListener != null) {
                    messageDialogListener.onCancel(alertDialog);
                }
            }
        });

        // confirm button
        confirmBtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageDialogListener != null) {
                    messageDialogListener.onConfirm(alertDialog);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelBtn.setOnClickListener(null);
                confirmBtn_ok.setOnClickListener(null);
            }
        });
        // With false, neither back press nor an outside touch cancels the dialog, so it only
        // closes when the listener dismisses it.
        alertDialog.setCancelable(outsideClose);
        alertDialog.show();
        return alertDialog;
    }


    /**
     * Both callbacks receive the dialog that is showing, and closing it is left to the
     * implementer.
     */
    public interface MessageDialogListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }
}
