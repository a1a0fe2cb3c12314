/*
 * Shows one advertisement slot that renders either an Advertising record's own title, image and
 * link, or a Google Mobile Ads banner or native ad. Construction runs initView, which inflates a
 * layout chosen by type and the isFirebaseAD/isAdvance flags but shows nothing until
 * setAdvertising stores a record and calls setUpView. setUpView then routes to myADItem,
 * googleADAdvanceItem or googleADExpressItem. A Google load failure sets isFirebaseAD, clears
 * isInited and reruns initView, so the layout is rebuilt and the stored record is shown instead.
 * doShowAD reports the first display once per view, guarded by isADProcessed.
 */
package com.selletra.pro.monetization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.BuildConfig;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.helper.BitmapCache;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADView extends RelativeLayout implements IAdvertising {
    public static final int TYPE_MINI = 0;
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_HOME = 2;
    private static final String ADVERTISING_ACTION_WEB = "web";

    /**
     * Action codes passed to SupportSendHTTPMess.sendStatistic: ACTION_VIEW from doShowAD,
     * ACTION_CLICK from the web click handler.
     */
    public static final int ACTION_VIEW = 0;
    public static final int ACTION_CLICK = 1;
    private TextView title;
    private TextView subTitle;
    private ImageView imageView;
    /**
     * When true and isFirebaseAD is false, setUpView uses the native loader and initView inflates
     * the native layout for TYPE_HOME.
     */
    boolean isAdvance = false;

    /**
     * Drawn once per instance, so roughly one view in ten starts on the record-rendering path;
     * both Google failure listeners also switch it to true.
     */
    boolean isFirebaseAD = Math.random() < 0.1;
    /**
     * Set when the banner is requested before layout has given the view a width; onSizeChanged
     * performs the deferred load.
     */
    boolean shouldInstallNativeExpress = false;
    private Advertising advertising;
    /**
     * True once initView has run; myADItem renders nothing while it is false, and the failure
     * listeners clear it so initView inflates a fresh layout.
     */
    private boolean isInited;
    private int type = TYPE_STANDARD;
    private boolean shouldAddLabel = true;
    /**
     * Makes doShowAD send the show statistic and data-layer event at most once per view.
     */
    private boolean isADProcessed;
    /**
     * Only the List overload checks this, so a later String or Advertising call still replaces the
     * record and reruns setUpView.
     */
    private boolean isAdvertisingInitialized = false;

    private static final String TAG = ADView.class.getName();

    public ADView(Context context) {
        super(context);
        initView(null);
    }

    /**
     * type is stored before initView so the layout matching it is inflated.
     */
    public ADView(Context context, int type) {
        super(context);
        this.type = type;
        initView(null);
    }

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public String getContainerID() {
        return null;
    }

    @Override
    public void setAdvertising(List<String> list) {
        if (list != null && list.size() > 0 && !isAdvertisingInitialized) {
            // Index stays below size because of the modulo; e.g. random 0.537 gives 53.7, and 53.7
            // % 3 = 2.7, cast to 2.
            String key = list.get((int) (((Math.random() * 100) % list.size())));
            setAdvertising(AdHelper.getInstance().getAdvertising(key));
        }
    }

    public void setAdvertising(String advertising) {
        setAdvertising(AdHelper.getInstance().getAdvertising(advertising));
    }

    /**
     * A null record, such as AdHelper returning nothing for an unknown key, hides the view instead
     * of loading any ad.
     */
    public void setAdvertising(Advertising advertising) {
        if (advertising == null) {
            setVisibility(GONE);
            Log.e("advertising", "null");
        } else {
            isAdvertisingInitialized = true;
            this.advertising = advertising;
            setUpView();
        }
    }

    /**
     * isFirebaseAD takes precedence over isAdvance, so after a failure fallback the record path is
     * used whatever isAdvance holds.
     */
    private void setUpView() {
        if (isFirebaseAD) {
            myADItem();
        } else {
            if (isAdvance){
                googleADAdvanceItem();
            }else {
                googleADExpressItem();
            }
        }
    }

    /**
     * Completes a banner load deferred by googleADExpressItem(); googleADExpressItem(int) clears
     * the flag first, so later size changes add no further banners.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getWidth() > 0 && shouldInstallNativeExpress) {
            googleADExpressItem(w);
        }
    }

    /**
     * Picks a unit id by application id and theme: the first two ids keep the default, one id
     * chooses by light or dark theme, and any other id gets a separate light/dark pair.
     */
    private String getExpressID() {
        String result = "ca-app-pub-0000000000000000/0000000001";
        boolean isLight = !LocalizedActivity.isDarkTheme(getContext());
        switch (BuildConfig.APPLICATION_ID) {
            case "com.selletra.pro.debug":
            case "com.selletra.pro":
                break;
            case "com.galtania.obdcardoctor.debug":
                if (isLight) {
                    result = "ca-app-pub-0000000000000000/0000000002";
                } else {
                    result = "ca-app-pub-0000000000000000/0000000001";
                }
                break;
            default:
                if (isLight) {
                    result = "ca-app-pub-0000000000000000/0000000003";
                } else {
                    result = "ca-app-pub-0000000000000000/0000000004";
                }
        }
        return result;
    }

    /**
     * Converts the pixel width to density-independent units for AdSize; e.g. 1080 px at density
     * 3.0 gives 360, and anything above 1200 is capped at 1200, with height fixed at 90.
     */
    private void googleADExpressItem(int width) {
        shouldInstallNativeExpress = false;
        AdView adView = new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int w = (int) (width / displayMetrics.density);
        if (w > 1200) {
            w = 1200;
        }
        adView.setAdSize(new AdSize(w, 90));
        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("ADView", "onAdFailedToLoad");
                isFirebaseAD = true;
                isInited = false;
                initView(null);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Reports the show under the fixed key "ExpressAD", not the record's key.
                doShowAD("ExpressAD");
            }
        };
        adView.setAdListener(listener);
        adView.loadAd(getAdRequest());
        // The banner is added as an extra child on top of whatever layout initView inflated.
        addView(adView);
    }

    /**
     * Each addTestDevice hash makes that device receive test ads from the library instead of live
     * ones.
     */
    AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("A7E5629CE1FB5CDF8B7D610961384121")
                .addTestDevice("2ACD6EF1CB966FA918E41C055669D7BF")
                .addTestDevice("DB951DE113A4099605661033B15F89E2")
                .addTestDevice("9804C56ECC47A947C683AC635A2BE1FE")
                .addTestDevice("FCFA386CDF6D7ACC76B341855CEBD4DE")
                .addTestDevice("88FC47B5A8A6CD28108B65592283DA26")
                .addTestDevice("9B7FE00C148F3E494882AC0278BAEA34")
                .addTestDevice("BA4E6E4A7323748E68800005C6F678A7")
                .addTestDevice("8D1594B2DA00FB54F302D277BE26987B")
                .addTestDevice("0372AFCB23EA4B808500D19D225DD3E5")
                .addTestDevice("3B103C5038C3828B27B70F4096DD16FC")
                .addTestDevice("5B4C0486FFFECA10C4CF97E8DBD712E7")
                .addTestDevice("577C24A4E019FA1D7EAE08D18C4DFFF5")
                .addTestDevice("35430CDFA1B03236B31DD36F3F4322C1")

                .addTestDevice("2B8FD24AD79B7CFE27819ED59BF54984")
                .build();
    }

    /**
     * Width is zero before the first layout pass, so the load is postponed until onSizeChanged
     * sees a width.
     */
    private void googleADExpressItem() {
        if (getWidth() > 0) {
            googleADExpressItem(getWidth());
        } else {
            shouldInstallNativeExpress = true;
        }
    }

    public static String startPattern = "$";
    public static String stopPattern = "#";
    /**
     * Non-greedy group captures the text between a "$" and the next "#", so "$a#x$b#" yields the
     * keys a and b separately.
     */
    public static Pattern stringPattern = Pattern.compile(Pattern.quote(startPattern) + "(.*?)" + Pattern.quote(stopPattern));

    /**
     * Replaces each $key# with its data-layer value; e.g. "id=$uid#&a=1" with uid mapped to 42
     * becomes "id=42&a=1", an unknown key leaves just "uid", and null input returns an empty
     * string.
     */
    private String updateStringByPlaceHolders(String text) {
        if (text == null) {
            return "";
        }
        if (text.contains(startPattern) && text.contains(stopPattern)) {
            Matcher m = stringPattern.matcher(text);
            String key = "";
            while (m.find()) {
                key = m.group(1);
                if (key != null) {
                    // String.replace substitutes every occurrence, so a key repeated in the text
                    // is resolved on its first match.
                    text = text.replace(startPattern + key + stopPattern, getStringByKey(key));
                }
            }
        }
        return text;
    }

    /**
     * Falls back to the key itself when the analytics data layer has no value for it.
     */
    private CharSequence getStringByKey(final String s) {
        String result = AnalyticContext.getInstance().getDataLayer().get(s);
        if (result != null) {
            return result;
        }
        return s;
    }

    /**
     * Native ad container looked up by R.id.ad_view_google in initView; it is null for layouts
     * without that id, and the loaders then only fill the text and image views.
     */
    private NativeAppInstallAdView adViewGoogle;

    /**
     * Chooses the native unit id by application id; ids not listed keep the first value.
     */
    private void googleADAdvanceItem() {
        String id = "ca-app-pub-0000000000000000/0000000009";
        switch (BuildConfig.APPLICATION_ID) {
            case "com.galtania.obdcardoctor.debug":
                id = "ca-app-pub-0000000000000000/0000000008";
                break;
            case "com.selletra.pro.debug":
                id = "ca-app-pub-0000000000000000/0000000006";
                break;
            case "com.selletra.pro":
                id = "ca-app-pub-0000000000000000/0000000007";
                break;
        }

        AdLoader adLoader = new AdLoader.Builder(getContext(),
                id)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        Log.d("ads", "onAppInstallAdLoaded " + adViewGoogle);
                        // The show statistic is keyed by the ad headline plus " googleAD", and is
                        // sent only if a record was set, as doShowAD requires.
                        doShowAD(nativeAppInstallAd.getHeadline() + " googleAD");
                        if (imageView != null) {
                            // Hides the image slot when the ad supplies no icon drawable, so no
                            // stale image stays visible.
                            if (nativeAppInstallAd.getIcon() != null && nativeAppInstallAd.getIcon().getDrawable() != null) {
                                imageView.setVisibility(VISIBLE);
                                imageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                            } else {
                                imageView.setVisibility(GONE);
                            }
                        }
                        if (title != null) {
                            title.setText(nativeAppInstallAd.getHeadline());
                        }
                        if (subTitle != null) {
                            subTitle.setText(nativeAppInstallAd.getBody());
                        }

                        // Binding the ad to its container lets the library track impressions and
                        // clicks for this native ad.
                        if (adViewGoogle != null) {
                            adViewGoogle.setNativeAd(nativeAppInstallAd);
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        Log.d("ads", "onContentAdLoaded + " + adViewGoogle);
                        doShowAD(nativeContentAd.getHeadline() + " googleAD");

                        if (imageView != null) {
                            if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null) {
                                imageView.setVisibility(VISIBLE);
                                imageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
                            } else {
                                imageView.setVisibility(GONE);
                            }
                        }

                        if (title != null) {
                            title.setText(nativeContentAd.getHeadline());
                        }
                        if (subTitle != null) {
                            subTitle.setText(nativeContentAd.getBody());
                        }
                        if (adViewGoogle != null) {
                            adViewGoogle.setNativeAd(nativeContentAd);
                        }

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Same fallback as the banner: rebuild the layout and render the stored
                        // record.
                        isFirebaseAD = true;
                        isInited = false;
                        initView(null);
                        Log.e("ads", "onAdFailedToLoad");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        adLoader.loadAd(getAdRequest());
    }

    /**
     * Needs both a record and an inflated layout; called before initView has run, it does nothing.
     */
    private void myADItem() {
        if (advertising != null && isInited) {
            doShowAD(advertising.getKey() + " carDocAD");
            // The mini layout has no image or subtitle, and initView leaves those fields unset for
            // it, so only the title is filled.
            if (type > TYPE_MINI) {
                BitmapCache.getInstance().applyBitmapByUrl(getContext(), advertising.getImg(), imageView);
                subTitle.setText(advertising.getSubtitle());
            }
            title.setText(advertising.getTitle());
            String url = advertising.getUrl();
            if (url != null) {
                try {
                    // The expanded url is written back into the shared record, so later clicks and
                    // renders use the substituted value; any exception keeps the previous url.
                    url = updateStringByPlaceHolders(url);
                    advertising.setUrl(url);

                } catch (Exception e) {
                    //nothing to do
                }
            }
            // Only the "web" action opens a link; any other action only logs an unhandled click to
            // the data layer.
            if (ADVERTISING_ACTION_WEB.equals(advertising.getAction())) {
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("advertisingName", advertising.getKey());
                        data.putString("advertisingType", "click");
                        // The click handlers and doShowAD need the context to be an Activity whose
                        // application is OBDCardoctorApplication, otherwise their casts throw
                        // ClassCastException.
                        SupportSendHTTPMess.sendStatistic(advertising.getKey(), getContext(), ACTION_CLICK);
                        ((OBDCardoctorApplication) (((Activity) getContext())).getApplication()).addDataToTagManagerLayer("advertising", data);
                        if (advertising.getUrl() != null) {
                            Context context = getContext();
                            // Opens the record's url in whatever app handles ACTION_VIEW for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertising.getUrl()));
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("advertisingName", advertising.getKey());
                        data.putString("advertisingType", "unhandled click" + advertising.getAction() + ":" + advertising.getUrl());
                        ((OBDCardoctorApplication) (((Activity) getContext())).getApplication()).addDataToTagManagerLayer("advertising", data);
                    }
                });
            }
        }
    }

    /**
     * Makes the view visible and sends the show statistic under the given key, then sets
     * isADProcessed so repeated loads report nothing more.
     */
    private void doShowAD(String key) {
        if (advertising != null && !isADProcessed) {
            setVisibility(VISIBLE);
            isADProcessed = true;
            Bundle data = new Bundle();
            SupportSendHTTPMess.sendStatistic(key, getContext(), ACTION_VIEW);
            data.putString("advertisingName",key);
            data.putString("advertisingType", "show");
            ((OBDCardoctorApplication) (((Activity) getContext())).getApplication()).addDataToTagManagerLayer("advertising", data);
        } else {
            // Hides the view when no record has been set; an already-processed view keeps its
            // visibility.
            if (advertising == null){
                setVisibility(GONE);
            }
        }
    }

    /**
     * Rebuilds the child layout for the current type and flags, and is also called again by the
     * failure listeners.
     */
    private void initView(@Nullable AttributeSet attrs) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Reserves 90 dp of height; e.g. density 2.0 gives 180 px.
        setMinimumHeight((int) (displayMetrics.density * 90));
        if (attrs != null) {
            // Attribute index 0 holds the type name ("mini" or "home"; anything else keeps the
            // current type) and index 1 the label flag, defaulting to true.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ADView);
            String value = typedArray.getString(0);
            shouldAddLabel = typedArray.getBoolean(1, true);
            if ("mini".equals(value)) {
                type = TYPE_MINI;
            }
            if ("home".equals(value)) {
                type = TYPE_HOME;
            }
            typedArray.recycle();
        }
        // Clears earlier children, including a failed banner, before anything is inflated again.
        this.removeAllViews();
        if (!isInited) {
            View root;
            if (type == TYPE_MINI) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.ad_mini_view, this, true);
            } else {
                if (type == TYPE_HOME) {
                    if (isFirebaseAD || isAdvance) {
                        ViewGroup inflateInto = this;
                        // The label layout wraps the ad in its ads_cont frame, and the ad layout
                        // is then inflated into that frame instead of this view.
                        if (shouldAddLabel) {
                            root = LayoutInflater.from(getContext()).inflate(R.layout.ad_label, this, true);
                            inflateInto = (FrameLayout) root.findViewById(R.id.ads_cont);
                        }
                        int layoutId = R.layout.ad_advince_by_google;
                        if (isFirebaseAD) {
                            layoutId = R.layout.ad_firebase;
                        }
                        root = LayoutInflater.from(getContext()).inflate(layoutId, inflateInto, true);
                        imageView = root.findViewById(R.id.ad_image);
                        subTitle = root.findViewById(R.id.ad_subtitle);
                    } else {
                        // TYPE_HOME without isFirebaseAD or isAdvance inflates no layout and shows
                        // only the banner, requested here only when a record already exists.
                        if (advertising != null) {
                            googleADExpressItem();
                        }
                    }
                } else {
                    root = LayoutInflater.from(getContext()).inflate(R.layout.ad_view, this, true);
                    imageView = root.findViewById(R.id.ad_image);
                    subTitle = root.findViewById(R.id.ad_subtitle);
                }
            }
            // Looked up after inflation; these stay null when the chosen layout lacks the ids.
            adViewGoogle = findViewById(R.id.ad_view_google);
            title = findViewById(R.id.ad_title);
            isInited = true;
            // A record exists here only when rebuilding after a failure, so the replacement layout
            // is filled at once.
            if (advertising != null) {
                setUpView();
            }
        }
        // Also set when the block above is skipped, so a second call without a reset never
        // inflates again.
        isInited = true;
    }
}
