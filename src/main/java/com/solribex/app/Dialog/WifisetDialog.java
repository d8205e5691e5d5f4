/*
 * Collects a password for a given Wi-Fi name and turns the pair into an AT join-command frame for
 * a subclass to send. It fills in the BaseDialog hooks: the layout, no cancelling on an outside
 * touch, and findView, which shows the name and wires the confirm and cancel buttons. On confirm,
 * the name and password are read back from the views and hex-encoded by convertStringToHex into a
 * frame. That frame is passed to OnWifiSeting before the dialog dismisses.
 */
package com.solribex.app.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solribex.app.R;

public abstract class WifisetDialog extends BaseDialog {
    TextView wifinameV, wifipasswordV;
    String wifiname;

    public WifisetDialog(Context context, String wifiname) {
        super(context);
        this.wifiname = wifiname;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected boolean canceledOnTouchOutside() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wifiset_dialog;
    }

    @Override
    protected void findView() {
        wifinameV = (TextView) findViewById(R.id.wifiname);
        wifipasswordV = (TextView) findViewById(R.id.wifipassword);
        // Only the text before the first '@' is shown. The command is later built from this shown
        // text, not from wifiname.
        if (wifiname.contains("@")) {
            String[] split = wifiname.split("@");
            wifinameV.setText(split[0]);
        } else {
            wifinameV.setText(wifiname);
        }
        findViewById(R.id.wifiset).setOnClickListener(this);
        findViewById(R.id.wifisetnono).setOnClickListener(this);//取消按钮
    }

    /**
     * Each byte is masked with 0xFF so that negative bytes become 80 to ff instead of being
     * sign-extended, and single digits get a leading 0, so byte 10 becomes "0a". The output is
     * lowercase, and null or empty input returns null.
     */
    public static String convertStringToHex(byte[] bytes) {
        StringBuilder sbu = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hexString = Integer.toHexString(bytes[i] & 0xFF);

                if (hexString.length() < 2) {
                    sbu.append(0);//0说明不够位数
                }
                sbu.append(hexString);
            }
            return sbu.toString();
        } else {
            return null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifiset:
                String message = "AT+CWJAP=\"" + wifinameV.getText().toString() + "\",\"" + wifipasswordV.getText().toString() + "\"";
                String string16 = convertStringToHex(message.getBytes());//AT指令ASCII码
                // Frame is "FAEA", then the payload's byte count in unpadded hex, then the
                // uppercased payload. For AT+CWJAP="a","b" (16 bytes) this gives "FAEA10…".
                String AtMessage = "FAEA" + Integer.toHexString(message.getBytes().length) + string16.toUpperCase();
                OnWifiSeting(AtMessage);
                dismiss();
                break;
            case R.id.wifisetnono:
                dismiss();
                break;
        }
    }

    /**
     * Called with the finished frame just before the dialog closes. The payload bytes come from
     * getBytes, which uses the platform default charset.
     */
    public abstract void OnWifiSeting(String atMessage);
}
