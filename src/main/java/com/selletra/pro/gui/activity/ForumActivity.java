/*
 * A WebView page posts a trouble code for a car to a forum service and then shows the resulting
 * topic. The start URL combines the general server URL, the account session id, the trouble code
 * and the car's remote id, with a languageCode parameter added. The page reports back by calling
 * postMessage on the JavaScript object "android" with JSON. Success loads the topic URL, cancel
 * closes the screen, and error shows a ConfirmDialog whose confirm button also closes it. The
 * language is "ru" for Ukrainian or Russian locales and "en" for all others.
 */
package com.selletra.pro.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.forum.PostPojo;
import com.selletra.pro.util.car.Car;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends LocalizedActivity implements ConfirmDialog.OnButtonClickListener {

    public static final String ARG_TROUBLE_CODE = "arg_trouble_code";
    public static final String ARG_CAR = "arg_car";
    /**
     * The four placeholders are filled in order: base URL, session id, trouble code, car remote
     * id.
     */
    private static final String URL_POST_TO_FORUM = "%s/PostToForum?sessionGuid=%s&troubleCode=%s&userCarId=%s";

    private WebView webView;
    private String troubleCode;
    private Car car;

    /**
     * The car is read back with getSerializableExtra in onCreate, so it travels as a Serializable
     * extra.
     */
    public static void launch(Activity context, String troubleCode, Car car) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(ARG_TROUBLE_CODE, troubleCode);
        intent.putExtra(ARG_CAR, car);
        context.startActivity(intent);
    }

    public static String appendUri(String uri, String appendQuery) throws URISyntaxException {
        URI oldUri = new URI(uri);

        String newQuery = oldUri.getQuery();
        if (newQuery == null) {
            newQuery = appendQuery;
        } else {
            newQuery += "&" + appendQuery;
        }

        URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(),
                oldUri.getPath(), newQuery, oldUri.getFragment());

        return newUri.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts on the loaded page reach JavaScriptInterface.postMessage through the global name
        // "android".
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");

        troubleCode = getIntent().getStringExtra(ARG_TROUBLE_CODE);
        car = (Car) getIntent().getSerializableExtra(ARG_CAR);


        String sessionGiud = Account.getInstance(ForumActivity.this).getSessionId();

        // Cache, history, form data and find matches are cleared before loading, so each launch
        // starts from a fresh page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        String url = String.format(URL_POST_TO_FORUM, SupportSendHTTPMess.getGeneralUrl(), sessionGiud, troubleCode, car.getRemoteId());

        try {
            // The first request uses the key "languageCode", while the topic URL in postMessage
            // uses "lang".
            webView.loadUrl(appendUri(url, getLanguageParam("languageCode")));
        } catch (URISyntaxException e) {
            // If the built URL cannot be parsed, the screen closes instead of showing a blank
            // WebView.
            finish();
        }

    }

    @Override
    public void onConfirm(Object data) {
        // Only the error dialog is shown here, so pressing OK after an error closes the forum
        // screen.
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onNeutral() {

    }

    private static class ResponseResult {
        String topicUrl;
        Boolean isNewTopic;

        @Override
        public String toString() {
            return "ResponseResult{" +
                    "isNewTopic=" + isNewTopic +
                    ", topicUrl='" + topicUrl + '\'' +
                    '}';
        }
    }

    private class JavaScriptInterface {

        /**
         * WebView calls JavascriptInterface methods on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public void postMessage(String json) {
            Log.e("response", json);
            Gson gson = new Gson();
            Response response = gson.fromJson(json, Response.class);
            // If the JSON is null or has no action, a generic error is shown. An unknown action is
            // ignored.
            if (response != null && response.action != null) {
                switch (response.action) {
                    case Response.SUCCESS:
                        addPost(response.result.topicUrl);
                        String languageParam = getLanguageParam("lang");
                        try {
                            // topicUrl is appended directly to the general server URL and then
                            // given the "lang" parameter.
                            String url = appendUri(SupportSendHTTPMess.getGeneralUrl() + response.result.topicUrl, languageParam);
                            Log.e("ForumActivity", "url " + url);
                            // WebView methods must run on the UI thread, so the load is posted to
                            // the view.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(url);
                                }
                            });
                        } catch (URISyntaxException e) {
                            finish();
                        }
                        break;
                    case Response.CANCEL:
                        finish();
                        break;
                    case Response.ERROR:
                        showDialog(response.message);
                        break;
                    default:
                        break;
                }
            } else {
                String message = getString(R.string.err_uncaught);
                showDialog(message);
            }
        }
    }

    /**
     * Gson fills these fields by matching names, so the page's JSON keys must be action, message
     * and result.
     */
    private static class Response {
        static final String SUCCESS = "success";
        static final String ERROR = "error";
        static final String CANCEL = "cancel";
        String action;

        String message;
        ResponseResult result;

        @Override
        public String toString() {
            return "Response{" +
                    "action='" + action + '\'' +
                    ", result=" + result +
                    '}';
        }
    }

    /**
     * Keeps the topic among the posts of LiveContext (once per topic URL) and saves them, so the
     * Home forum card and the forum list show it.
     */
    private void addPost(String topicUrl) {
        List<PostPojo> posts = new ArrayList<>(LiveContext.getInstance().getPostsList());
        for (PostPojo post : posts) {
            if (post.getTopicUrl().equals(topicUrl)) {
                return;
            }
        }
        posts.add(new PostPojo(topicUrl, troubleCode, System.currentTimeMillis()));
        LiveContext.getInstance().setPosts(posts);
        LiveContext.getInstance().saveContext(this);
    }

    private void showDialog(String message) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(troubleCode, message,
                getString(R.string.ok), null, null, null);
        // commitAllowingStateLoss lets the dialog be added even if the activity's state is already
        // saved, because postMessage can arrive at any time.
        getSupportFragmentManager().beginTransaction()
                .add(confirmDialog, "message_dialog")
                .commitAllowingStateLoss();
    }

    @NonNull
    private String getLanguageParam(String langKey) {
        boolean isRu;
        String language = getLanguage(this);
        // For example, "uk" or "RU" gives "lang=ru", while "de" gives "lang=en".
        if (language.equalsIgnoreCase("uk") || language.equalsIgnoreCase("ru")) {
            isRu = true;
        } else {
            isRu = false;
        }
        return langKey + "=" + (isRu ? "ru" : "en");
    }

}
