/*
 * Static instructions screen that only sets the header title; its data loading and click handler
 * do nothing.
 */
package com.solribex.app.Activity;

import android.view.View;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.shuoming_activity)
public class ShuoMingActivity extends BaseActivity implements View.OnClickListener {



    @Override
    public void initView() {
        incHeader_title_TV.setText("使用说明");

    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View v) {

    }
}
