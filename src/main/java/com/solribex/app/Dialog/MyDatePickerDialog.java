/*
 * Wraps a platform DatePicker in a full-width, non-cancelable bottom sheet and keeps the date it
 * shows in dateTime for ResultHandler. The constructor stores the start-date string and the
 * minimum time, then initDialog builds the window. initView wires the buttons and shows the
 * dialog, and initDate seeds the picker and calls onDateChanged once, so dateTime is filled before
 * any user input. Every later wheel change goes through onDateChanged, which reformats the
 * picker's current values. Cancel dismisses without calling the handler.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solribex.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Bottom date picker that shows itself from the constructor. Confirm passes the date shown
 * (the one it opened on until a wheel turns) as yyyy-MM-dd, then closes.
 */
public class MyDatePickerDialog implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    Context context;

    public interface ResultHandler {
        void handle(String chooseDateTime);
    }

    private Dialog datePickerDialog;
    private DatePicker datePicker;
    private String initDateTime, dateTime;

    private TextView tv_ok, tv_cancle;
    private ResultHandler handler;
    /**
     * Minimum selectable date in epoch milliseconds; 0 means no lower bound.
     */
    private Long startTime;

    public MyDatePickerDialog(Context context, ResultHandler h, String date, Long time) {
        this.context = context;
        this.handler = h;
        this.initDateTime = date;
        this.startTime = time;
        initDialog();
    }


    private void initDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.mytime_dialog);
            datePickerDialog.setCancelable(false);
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.data_dialog);
            Window window = datePickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = d.widthPixels;
            window.setAttributes(lp);
        }
        initView();
    }


    private void initView() {
        datePicker = (DatePicker) datePickerDialog.findViewById(R.id.datepicker);
        // startTime is unboxed for this comparison, so a null Long throws NullPointerException;
        // any nonzero value becomes the picker's minimum date.
        if (startTime != 0l) {
            datePicker.setMinDate(startTime);
        }
        tv_ok = (TextView) datePickerDialog.findViewById(R.id.tv_ok);
        tv_cancle = (TextView) datePickerDialog.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        // Confirm reads dateTime, which the seeding call in initDate has already set, so even an
        // untouched picker returns a value. handler must be non-null.
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(dateTime);
                datePickerDialog.dismiss();

            }
        });
        datePickerDialog.show();
        initDate(datePicker);

    }

    public void initDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // A null or empty start date leaves calendar at the current moment, and the picker is
        // seeded from that.
        if (initDateTime == null || "".equals(initDateTime)) {
            initDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            calendar = this.getCalendarByInintData();
        }
        // Passing this as the listener routes every later wheel change into onDateChanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        // The direct call fills dateTime for the starting date, because init itself does not
        // report the initial values to the listener.
        onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }


    /**
     * On a ParseException the stack trace is printed and the calendar keeps the current time, so
     * an unparsable start date opens the picker on today.
     */
    private Calendar getCalendarByInintData() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Splits srcStr around the first occurrence of pattern for "index", or the last for any other
     * flag. It returns the part before the match for "front", or the part after it for any other
     * resultSet. Both flags compare case-insensitively, and an absent pattern gives an empty
     * string. Example: "a-b-c" with "-", "index", "front" gives "a"; with "last", "back" it gives
     * "c".
     */
    public static String spliteString(String srcStr, String pattern,
                                      String indexOfFlag, String resultSet) {
        String result = "";
        int loc = -1;
        if (indexOfFlag.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern);//取得符号第一次出现的为位置
        } else {
            loc = srcStr.lastIndexOf(pattern);//最后一次出现的符号位置
        }
        if (resultSet.equalsIgnoreCase("front")) {
            if (loc != -1) {
                result = srcStr.substring(0, loc);
            }
        } else {
            if (loc != -1) {
                result = srcStr.substring(loc + pattern.length());
            }
        }
        return result;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Reads the date back from the view rather than from the arguments. Calendar months are
        // zero-based, so year 2020, month 0, day 5 formats as 2020-01-05; the current time of day
        // is kept but dropped by the pattern.
        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateTime = df.format(calendar.getTime());

        Log.e("wewrewr",dateTime);
    }


    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }
}
