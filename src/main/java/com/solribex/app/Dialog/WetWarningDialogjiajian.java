/*
 * Lets the user shift a default warning value by -20, -10, 0, +10 or +20 percent and reports the
 * scaled result. Construction builds and shows the dialog at once. initView then picks the
 * starting percentage: 0 unless the label saved for this address matches labelin, in which case it
 * is inferred from wetWarning relative to morengdata. The plus and minus buttons move baifengbi in
 * 10-point steps and redraw the text. OK turns the offset into a multiplier of morengdata, hands
 * the truncated integer to the callback and dismisses, while cancel dismisses with no callback.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;

public class WetWarningDialogjiajian implements View.OnClickListener {
    private Dialog dialog;
    private ResultHandler handler;
    Context context;
    /**
     * Current offset in percent. The button handlers keep it a multiple of 10 within -20..20, and
     * that is what lets OK match one of its five branches.
     */
    int baifengbi;
    TextView textv;
    String labelin;
    String addresId;

    /**
     * Receives the adjusted warning value itself, not the percentage.
     */
    public interface ResultHandler {
        void handle(int type);
    }

    /**
     * Holds the same object as handler; onClick reports through this field.
     */
    ResultHandler resultHandler;
    /**
     * wetWarning is the value currently in effect and drives only the starting percentage;
     * morengdata is the base that every percentage scales.
     */
    int wetWarning;
    int morengdata;

    public WetWarningDialogjiajian(String labelin, Context context, String addresId, int wetWarning, int morengdata, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.wetWarning = wetWarning;
        this.morengdata = morengdata;
        this.labelin = labelin;
        this.addresId = addresId;
        resultHandler = handler;
        initDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jia:
                // The limit is checked before the step, so from 10 one more press reaches 20 and
                // the press after that only shows the toast.
                if (baifengbi < 20) {
                    baifengbi += 10;
                    textv.setText(baifengbi + "%");
                } else {
                    Toast.makeText(context, "已调整到最大值", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.jian:
                // Mirrors the plus case: from -10 one press reaches -20, and further presses only
                // toast.
                if (baifengbi > -20) {
                    baifengbi -= 10;
                    textv.setText(baifengbi + "%");
                } else {
                    Toast.makeText(context, "已调整到最小值", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.okbt:
                // Example with morengdata 100: -20 gives 80, -10 gives 90, +10 gives 110 and +20
                // gives 120. The double product is cast to int, which truncates toward zero, so 55
                // * 0.9 = 49.5 becomes 49.
                if (baifengbi == -20) {
                    resultHandler.handle((int) (morengdata * 0.8));
                } else if (baifengbi == -10) {
                    resultHandler.handle((int) (morengdata * 0.9));
                } else if (baifengbi == 0) {
                    resultHandler.handle((morengdata * 1));
                } else if (baifengbi == 10) {
                    resultHandler.handle((int) ((morengdata * 1.1)));
                } else if (baifengbi == 20) {
                    resultHandler.handle((int) ((morengdata * 1.2)));
                }
                // The dialog closes after OK whichever branch matched.
                dialog.dismiss();
                break;
            case R.id.quxiaobt:
                dialog.dismiss();
                break;
        }
    }

    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mytime_dialog_jiajian);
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
        dialog.findViewById(R.id.quxiaobt).setOnClickListener(this);
        dialog.findViewById(R.id.jian).setOnClickListener(this);//减
        dialog.findViewById(R.id.jia).setOnClickListener(this);//加
        dialog.findViewById(R.id.okbt).setOnClickListener(this);
        textv = (TextView) dialog.findViewById(R.id.text);
        // lowerBound is truncated the same way as OK's -10 result, but upperBound is not. With
        // morengdata 100 they are 90 and just over 110, so a saved 110 reads as +10 and 111 reads
        // as +20.
        double lowerBound = (int) (morengdata * 0.9);
        double upperBound = (morengdata * 1.1);
        // 仅当保存的标签与当前一致时，才按已存的预警值反推百分比
        String warninglabel = CacheUtils.getUser().getString("warninglabel" + addresId, "");
        // Any mismatch resets both the text and the offset to 0 percent, and wetWarning is
        // ignored.
        if (!labelin.equals(warninglabel)) {
            textv.setText(0 + "%");
            baifengbi = 0;
        } else {
            // Below 90% of the default, truncated as okbt reports it, maps to -20. From there up
            // to, but not including, the default maps to -10. Above the default up to 110% maps to
            // +10, and above that maps to +20.
            // The non-short-circuit & gives the same result as && here.
            if (wetWarning < lowerBound) {
                textv.setText(-20 + "%");
                baifengbi = -20;
            } else if (((wetWarning >= lowerBound) & (wetWarning < morengdata))) {
                textv.setText(-10 + "%");
                baifengbi = -10;
            } else if (wetWarning == morengdata) {
                textv.setText(0 + "%");
                baifengbi = 0;
            } else if ((wetWarning > morengdata) & (wetWarning <= upperBound)) {
                textv.setText(10 + "%");
                baifengbi = 10;
            } else if ((wetWarning > upperBound)) {
                textv.setText(20 + "%");
                baifengbi = 20;
            }
        }
    }
}
