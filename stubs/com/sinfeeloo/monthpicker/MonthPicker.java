// Stand-in for the MonthPicker view (com.sinfeeloo.monthpicker): a year row with previous/next
// buttons, then the months 1..12 as buttons in three rows of four. Tapping a month reports the
// shown year and that month (unpadded, e.g. "3") to the listener.
package com.sinfeeloo.monthpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class MonthPicker extends LinearLayout {

    public interface OnMonthSelectEventListener {
        void onMonthSelected(String year, String month);
    }

    private static final int COLUMNS = 4;

    private OnMonthSelectEventListener listener;
    private int year;
    private TextView yearText;

    public MonthPicker(Context context) {
        super(context);
        init(context);
    }

    public MonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnMonthSelectEventListener(OnMonthSelectEventListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        year = Calendar.getInstance().get(Calendar.YEAR);

        // 年份行：上一年 / 年份 / 下一年
        LinearLayout yearRow = new LinearLayout(context);
        yearRow.setOrientation(HORIZONTAL);
        yearRow.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                year--;
                showYear();
            }
        });
        yearText = new TextView(context);
        yearText.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                year++;
                showYear();
            }
        });
        yearRow.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        yearRow.addView(yearText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        yearRow.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(yearRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showYear();

        // 月份：1..12，每行四个
        LinearLayout row = null;
        for (int m = 1; m <= 12; m++) {
            if ((m - 1) % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int month = m;
            Button b = new Button(context);
            b.setText(m + "月");
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMonthSelected(String.valueOf(year), String.valueOf(month));
                    }
                }
            });
            row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void showYear() {
        yearText.setText(year + "年");
    }
}
