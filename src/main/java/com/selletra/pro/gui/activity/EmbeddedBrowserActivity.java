/*
 * Shows a web page in a WebView with JavaScript enabled, and the back key steps back through the
 * page history before it leaves the screen.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selletra.pro.R;

public class EmbeddedBrowserActivity extends LocalizedActivity {

    public static final String URL = "url";

    private WebView webView;

    /**
     * Stores the URI as a string under URL, the key onCreate reads back to load the page.
     */
    public static Intent getIntentForStart(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, EmbeddedBrowserActivity.class);
        intent.putExtra(URL, uri.toString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web_browser);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL extra must be present; intents built by getIntentForStart always have it.
        String url = (String) getIntent().getExtras().get(URL);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        // Back is consumed while the page has history; other keys, and back on the first page, get
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            isBack = true;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }
}
