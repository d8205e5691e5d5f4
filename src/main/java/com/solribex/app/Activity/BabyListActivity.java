/*
 * Screen bound to the babylist_activity layout; both BaseActivity hooks are empty, so it shows
 * only that layout.
 */
package com.solribex.app.Activity;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.babylist_activity)
public class BabyListActivity extends BaseActivity {
    @Override
    public void initView() {

    }

    @Override
    public void initDate() {

    }
}
