package com.selletra.pro.share.socialNetworks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.util.ScreenShotHelper;
import com.facebook.CallbackManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares a trouble code list or an acceleration result with a screenshot through the Facebook or
 * Twitter app (a plain ACTION_SEND intent; without the app, a chooser or the Twitter web page), and
 * copies text to the clipboard: the Facebook app drops the text of a share, so it is pasted by hand.
 */
public class ShareViaNetworkHelper {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
    private static final int TWEET_MAX_LENGTH = 280;

    private static ShareViaNetworkHelper instance;

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private ShareViaNetworkHelper() {
    }

    public static synchronized ShareViaNetworkHelper getInstance() {
        if (instance == null) {
            instance = new ShareViaNetworkHelper();
        }
        return instance;
    }

    /**
     * Shares the screenshot of an acceleration result; the result text goes to the clipboard.
     */
    public void shareSRSViaFacebook(Activity activity, File file, String text) {
        copyTextToClipboard(activity, "SRS", text, true);
        shareViaFacebook(activity, file, text);
    }

    /**
     * Shares the screenshot of the trouble codes; the caller has already copied the hashtags.
     */
    public void shareDTCViaFacebook(Activity activity, File file, String hashtag) {
        shareViaFacebook(activity, file, hashtag);
    }

    private void shareViaFacebook(Activity activity, File file, String text) {
        Intent intent = createImageIntent(activity, file, text);
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, activity.getString(R.string.share));
        }
        activity.startActivity(intent);
    }

    /**
     * Tweets the text and the tags, with the screenshot when the Twitter app is there; otherwise
     * the tweet page opens with the text only.
     */
    public void shareViaTwitter(Activity activity, File file, ArrayList<String> tags, boolean onlyCodes, String text) {
        String tweet = TextUtils.isEmpty(text) ? "" : text + " ";
        tweet += prepareTagsForPublish(tags, TWEET_MAX_LENGTH - tweet.length(), onlyCodes);
        Intent intent = null;
        if (file != null) {
            intent = createImageIntent(activity, file, tweet);
            intent.setPackage(TWITTER_PACKAGE);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + Uri.encode(tweet)));
        }
        activity.startActivity(intent);
    }

    public void shareViaTwitter(Activity activity, ArrayList<String> tags) {
        shareViaTwitter(activity, null, tags, true, null);
    }

    /**
     * Makes a hashtag of the first word of each tag ("P0300 Random misfire" gives "#P0300"); with
     * onlyCodes false the rest of the tag follows it and each tag takes its own line. A maxLength
     * above 0 stops before the tag that would not fit.
     */
    public String prepareTagsForPublish(ArrayList<String> tags, int maxLength, boolean onlyCodes) {
        StringBuilder result = new StringBuilder();
        for (String tag : tags) {
            String[] words = tag.trim().split("\\s+", 2);
            String item = "#" + words[0];
            if (!onlyCodes && words.length > 1) {
                item += " " + words[1];
            }
            if (result.length() > 0) {
                item = (onlyCodes ? " " : "\n") + item;
            }
            if (maxLength > 0 && result.length() + item.length() > maxLength) {
                break;
            }
            result.append(item);
        }
        return result.toString();
    }

    public void copyTextToClipboard(Context context, String label, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        if (showToast) {
            Toast.makeText(context, R.string.mess_hashtags_copy_clipboard, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands an activity result to the Facebook SDK, whose activities answer through it.
     */
    public void invokeWhenOnActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no screenshot (none taken yet) only the text is sent.
     */
    private Intent createImageIntent(Context context, File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (file != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, ScreenShotHelper.getUriForFile(file, context));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }
}
