/*
 * WebView that loads a given page with JavaScript enabled and passes the links the page opens to
 * an external app instead of loading them in place.
 */
package com.selletra.pro.monetization.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;

public class UAAdView extends WebView {
    String src = "";

    /**
     * Field initializers run after super() returns, so src is still the empty string when these
     * three constructors pass it to initView.
     */
    public UAAdView(Context context) {
        super(context);
        initView(src);
    }

    public UAAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(src);
    }

    public UAAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(src);
    }

    public UAAdView(Context context, String src) {
        super(context);
        initView(src);
    }

    /**
     * Calling this again replaces the WebViewClient and starts a new load of the given URL.
     */
    public void initView(String src) {
        getSettings().setJavaScriptEnabled(true);
        loadUrl(src);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from an
                // application context rather than from an activity.
                Intent intent
                        = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    FacebookSdk.getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; it is ignored.
                }

                // Returning true stops the WebView from loading the URL itself, even when no app
                // could open it.
                return true;
            }
        });
    }
}
