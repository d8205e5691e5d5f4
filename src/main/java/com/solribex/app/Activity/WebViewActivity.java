/*
 * Shows a web page in a WebView, loading the URL from the launching Intent's "WebUrl" extra and
 * showing its "titleName" extra as the header title.
 */
package com.solribex.app.Activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.webview_activity)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.incHeader_title_TV)
    TextView incHeader_title_TV;
    @ViewInject(R.id.webview)
    WebView webviewV;
    @Override
    public void initDate() {

    }

    @Override
    public void initView() {
        String url=getIntent().getStringExtra("WebUrl");
        String titleName=getIntent().getStringExtra("titleName");
        // A null or empty title is written as an empty string, so the header is blank.
        if (TextUtils.isEmpty(titleName)){
            incHeader_title_TV.setText("");
        }else {
            incHeader_title_TV.setText(titleName);
        }
        webviewV.loadUrl(url);
    }
}
