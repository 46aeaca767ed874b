/*
 * A full-screen page viewer. onCreate reads the address from the intent once and loads it. Back
 * navigation is routed through the WebView's history, and the WebView is torn down with the
 * activity.
 */
package com.zk.chameleon.ui.h5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zk.chameleon.channel.res.UIManager;

/**
 * Shows the web page named by the "link_url" extra (ZKChannelInterface.openLink, pay pages); links
 * stay in the page, back goes back in the page first, the back image closes the screen.
 */
public class OpenLinkActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zk_activity_zk_open_link"));
        mWebView = findViewById(UIManager.getID(this, "zk_new_open_link"));
        ImageView back = findViewById(UIManager.getID(this, "zk_linke_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Scripts and DOM storage are switched on so that pages relying on JavaScript or
        // localStorage, such as pay pages, run in this view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("link_url"));
    }

    @Override
    public void onBackPressed() {
        // With no page history left, back falls through to the normal finish of the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and mWebView must not be used after
        // this point.
        mWebView.destroy();
        super.onDestroy();
    }
}
