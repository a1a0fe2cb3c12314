/*
 * Shows the app settings as a list of headers on Honeycomb and newer, or as one flat legacy
 * preference screen on older devices, and keeps each header's italic summary in step with the
 * stored preferences. PreferenceEnum.getSum maps each header to one of the activity's private
 * summary builders. A header is matched by its fragment class name, or by id for the protocol and
 * car headers. generateSummary rewrites the summaries on header build, resume, pause, preference
 * change and the sync-change broadcast, and an adapter refresh follows where needed. On pause the
 * protocol name, service URL and app settings are copied out of preferences, and a touch tracker
 * turns a rightward swipe into closing the screen.
 */
package com.selletra.pro.gui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.gui.activity.Language;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.ProtocolSettingsActivity;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.account.SignInCredentials;
import com.selletra.pro.util.BaseContextWrapper;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.PreferencesHeaderAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link PreferenceActivity} that presents the application settings as a
 * list of headers.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Public preference keys; this class itself reads none of them.
     */
    public static final String CONNECTION_TYPE_PROTOCOL = "ecu_con";
    public static final String CONNECTION_ECU = "protocols_new";
    public static final String IGNORE_V21_MESSAGE = "ignore_fault_adapter_warning";
    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    Context context;
    /**
     * Stays null until onBuildHeaders runs, and generateSummary does nothing while it is null.
     */
    List<Header> targetList;
    int i = 1;
    /**
     * Swipe tracker states: REST means no direction is chosen yet, and checkStartScroll sets one
     * of the other four, which dispath maps to a Scroll handler.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING_RIGHT = 1;
    private static final int TOUCH_STATE_SCROLLING_LEFT = 2;
    private static final int TOUCH_STATE_SCROLLING_UP = 3;
    private static final int TOUCH_STATE_SCROLLING_DOWN = 4;
    /**
     * Rebuilds header summaries and redraws the list whenever the sync-change broadcast arrives.
     * It is registered in onCreate and unregistered in onDestroy, so it listens for the activity's
     * whole lifetime, not only while it is resumed.
     */
    private BroadcastReceiver carChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // generateSummary needs the header API, so older devices ignore the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SettingsActivity.this.generateSummary();
                if (SettingsActivity.this.getListAdapter() != null) {
                    ((ArrayAdapter<?>) SettingsActivity.this.getListAdapter()).notifyDataSetChanged();
                }
            }
        }
    };
    private GoogleApiClient client;
    /**
     * Current swipe direction; it is reset to REST on each down, up or cancel event.
     */
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Start point of the current gesture, recorded on ACTION_DOWN. checkStartScroll measures
     * movement from here, not from the previous move event.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    @Override
    protected void attachBaseContext(Context newBase) {

        // Uses the saved language code, or the device language when none is saved, and wraps the
        // base context with that locale so resources loaded through it, header titles included,
        // come out in the chosen language.
        String lang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("localLanguage", Locale.getDefault().getLanguage());
        Locale locale = Language.getLocale(lang);
        super.attachBaseContext(BaseContextWrapper.wrap(newBase, locale));

    }

    private String InitialSummary() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Applies the same language to the application context before super.onCreate builds any
        // preferences, so strings resolved there match the activity's locale.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("localLanguage", Locale.getDefault().getLanguage());
        Language.setLocale(lang, getApplicationContext());

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            String action = getIntent().getAction();

            // On the legacy path one flat screen replaces the headers, so the protocol and car
            // entries need their own click listeners to open their activities. The findPreference
            // results are used without a null check, so pref_headers_legacy must define both keys.
            addPreferencesFromResource(R.xml.pref_headers_legacy);

            Preference protocolAct = getPreferenceScreen().findPreference("header_protocol_id");
            protocolAct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, ProtocolSettingsActivity.class));
                    return true;
                }
            });
            Preference carAct = getPreferenceScreen().findPreference("header_car_id");
            carAct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, CarSettingsActivity.class));
                    return true;
                }
            });

        } else {
            // On header devices only styling is done here: a half-transparent grey divider of the
            // configured height and equal padding on all four sides. The headers themselves come
            // from onBuildHeaders.
            int dividerheight = (int) getResources().getDimension(R.dimen.preference_divider);
            getListView().setDivider(new ColorDrawable(Color.argb(125, 125, 125, 125)));
            getListView().setDividerHeight(dividerheight);

            int padding = (int) getResources().getDimension(R.dimen.preference_padding);
            getListView().setPadding(padding, padding, padding, padding);
        }
        // Kept for sendMessage, which reads it.
        context = getApplicationContext();
        registerReceiver(carChangeReceiver, new IntentFilter("com.selletra.pro.action.broadcast.sync.change"));

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(carChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void setTheme(int resid) {
        // The incoming theme id is always discarded. The CARDR variant takes its theme from the
        // current variant; otherwise the shared dark-theme setting picks the dark or light
        // no-title preference theme.
        resid = R.style.Theme_Pref_NoTitle;
        if (VariantsEnum.getVariantsEnum() == VariantsEnum.CARDR) {
            resid = VariantsHelper.getCurrentVariant().getThemeId();
        } else {
            if (LocalizedActivity.isDarkTheme(this)) {
                resid = R.style.Theme_Pref_NoTitle;
            } else {
                resid = R.style.Theme_Pref_NoTitle_Light;
            }
        }
        super.setTheme(resid);
    }

    /**
     * Uses the runtime class, so a subclass is reported under its own simple name.
     */
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Pushes an openScreen event carrying the screen name into the application's tag-manager layer
     * and logs it. It runs on every resume.
     */
    protected void openScreen() {
        Bundle params = new Bundle();
        params.putString("screenName", getScreenName());

        ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("openScreen", params);
        Logger.debug(this, "openScreen", "Name " + getScreenName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        openScreen();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getListAdapter() != null) {
                ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
            }
            generateSummary();
        }

        // Paired with the removal in onPause, so onSharedPreferenceChanged fires only while the
        // activity is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            generateSummary();
        }
        // Publishes the current protocol type to the static OBDProtocolHelper.name each time the
        // screen is left.
        OBDProtocolHelper.name = CarUtils.getProtocol().getType();

        // Takes the custom URL when is_custom_url is set, otherwise the stored incardocUrl; both
        // lookups share the same fallback default.
        OBDCardoctorApplication.incardocUrl = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_custom_url", false) ?
                PreferenceManager.getDefaultSharedPreferences(this).getString("key_custom_url", "https://service.example") :
                PreferenceManager.getDefaultSharedPreferences(this).getString("incardocUrl", "https://service.example");
        // The logging settings ("debuglog", "unSleep") are re-read too.
        ((OBDCardoctorApplication) getApplication()).fillSettings();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onHeaderClick(Header header, int position) {
        Intent in = null;
        // The initial header starts the connection wizard with all of its screens instead of
        // opening a fragment, but only while no connection is open; when connected, the click does
        // nothing. Every other header goes to the default handling, which opens its fragment or
        // intent.
        if (header.id == R.id.header_initial) {
            if (!ConnectionContext.getConnectionContext().isConnected()) {
                in = WizardActivity.getIntentForStart(this, WizardScreenCreator.getAllTags(WizardScreenCreator.CONNECTION_WIZARD), false, true);
                startActivity(in);
            }
        } else {
            super.onHeaderClick(header, position);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Loads the headers, keeps the list for generateSummary and fills the summaries before the
        // first display. The protocol and car headers then get intents for their own activities,
        // so clicking them starts an activity rather than a fragment.
        loadHeadersFromResource(R.xml.pref_headerss, target);
        targetList = target;
        generateSummary();

        if (targetList != null) {
            for (Header h : targetList) {
                if (h.id == R.id.header_protocol_id) {
                    h.intent = new Intent(this, ProtocolSettingsActivity.class);
                } else if (h.id == R.id.header_car_id) {
                    h.intent = new Intent(this, CarSettingsActivity.class);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void generateSummary() {
        // A header with a fragment name gets its summary from PreferenceEnum.getEnum(fragment),
        // which returns null for an unknown name, so every fragment named in pref_headerss must
        // have an enum entry. Headers without a fragment are matched by id instead, because
        // Protocol and Car have empty names. Each summary is italic over its full length.
        if (targetList != null) {
            SpannableString summary;
            for (Header h : targetList) {
                if (h.fragment != null) {
                    summary = new SpannableString(PreferenceEnum.getEnum(h.fragment).getSum(this));
                    summary.setSpan(new StyleSpan(Typeface.ITALIC), 0, summary.length(), 0);

                    h.summary = summary;
                    continue;
                }
                if (h.id == R.id.header_protocol_id) {
                    summary = new SpannableString(PreferenceEnum.Protocol.getSum(this));
                    summary.setSpan(new StyleSpan(Typeface.ITALIC), 0, summary.length(), 0);

                    h.summary = summary;
                } else if (h.id == R.id.header_car_id) {
                    summary = new SpannableString(PreferenceEnum.Car.getSum(this));
                    summary.setSpan(new StyleSpan(Typeface.ITALIC), 0, summary.length(), 0);

                    h.summary = summary;
                }
            }
        }
    }

    /**
     * @return the summary for the test menu item
     */
    private String getDescriptionSummary() {
        return getResources().getString(R.string.description_menu_test);
    }

    /**
     * @return the summary for the debug menu item
     */
    private String getDebugSummary() {
        boolean needed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("debuglog", false);

        // The result is the Debug label, a tab and a backspace character, then enable or disable
        // according to debuglog, which defaults to false.
        String summary = getResources().getString(R.string.Debug) + "\t" + "\b";
        summary += (needed) ? getResources().getString(R.string.enable) : getResources().getString(R.string.disable);
        return summary;
    }

    /**
     * @return the summary for the account menu item
     */
    private String getEmailSummary() {
        String email;
        // The first line holds the stored defEmail, or nothing after the prefix when it is unset.
        // The second line holds the service name and the sign-in credentials text.
        SignInCredentials signInCredentials = Account.getInstance(this).getSignInCredentials();
        email = "Email " + PreferenceManager.getDefaultSharedPreferences(this).getString("defEmail", "") + "\n";
        email += getResources().getString(R.string.serviceNameAccount) + " " + signInCredentials.getText();
        return email;
    }

    /**
     * @return the summary for the GPS menu item
     */
    private String getGPSSummary() {
        // GPS recording counts as enabled when the key was never stored.
        boolean enable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getResources().getString(R.string.enable_gps_rec_key), true);

        String summary = getResources().getString(R.string.enable_gps_rec) + "\t";
        summary += (enable) ? getResources().getString(R.string.enable) : getResources().getString(R.string.disable);

        return summary;
    }

    /**
     * @return the summary for the units menu item
     */
    private String getUnitsSummary() {
        // units is stored as a string. A missing or unparsable value leaves nrUnit at -1, and the
        // result is then just the units label followed by " - ". A stored "1" picks the second
        // unitnames entry, lower-cased.
        int nrUnit = -1;
        String sStr = "";
        try {
            nrUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("units", "-1"));
        } catch (Exception ignored) {
        }
        if (nrUnit > -1) {
            sStr = getResources().getStringArray(R.array.unitnames)[nrUnit].toLowerCase();
        }

        return getResources().getString(R.string.units) + " - " + sStr;
    }

    /**
     * @return the summary for the protocol menu item
     */
    private String getProtocolSummary() {
        // Builds "car name\t-\tprotocol type". For an OBD II protocol it appends a third part from
        // protocolnames: index 0 for DEFAULT_INIT_PROTOCOL, index 1 for -2, and defProtocol + 2
        // otherwise, so defProtocol 0 maps to index 2. With no current car the summary is empty.
        String sStr = "";
        Car car = CarUtils.getCurrentCar();

        if (car != null) {
            sStr += CarUtils.getFullName(car, this);
            sStr += "\t-\t";
            String[] protocols = getResources().getStringArray(R.array.protocolnames);
            Protocol protocol = car.getProtocol();
            sStr += protocol.getType();
            String selectedProtocol = protocol.getType();
            int defProtocol = protocol.getDefaultProtocol();
            if (selectedProtocol.equals("OBD II")) {
                sStr += "\t-\t";
                switch (defProtocol) {
                    case Protocol.DEFAULT_INIT_PROTOCOL:
                        sStr += protocols[0];
                        break;
                    case -2:
                        sStr += protocols[1];
                        break;
                    default:
                        sStr += protocols[defProtocol + 2];
                        break;
                }
            }
        }
        return sStr;
    }

    private String connectionPreferenceSummary() {
        String value = null;
        String summary;
        String namePref = "connection_mode";
        // connection_mode defaults to "1", shown as Bluetooth, with the stored btdevice name
        // appended when it is not empty. Codes 0, 2, 3 and 5 have fixed labels, and any other
        // value, such as "4", is shown as GPS.
        value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(namePref, "1");
        if (value.equalsIgnoreCase("0")) {
            summary = "WIFI";
        } else if (value.equalsIgnoreCase("2")) {
            summary = "BLE";
        } else if (value.equalsIgnoreCase("1")) {
            summary = "Bluetooth";
            String connected = PreferenceManager.getDefaultSharedPreferences(this).getString("btdevice", "");
            if (!connected.isEmpty()) {
                summary += " " + connected;
            }
        } else if (value.equalsIgnoreCase("3")) {
            summary = "Vinli 3";
        } else if (value.equalsIgnoreCase("5")) {
            summary = "DEMONSTRATION";
        } else {
            summary = "GPS";
        }
        return summary;
    }

    private String getAutoDsc() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Car selectedAuto = CarUtils.getCurrentCar();
        // Formats as "<current car label> - <full name of the selected car>".
        return String.format("%s - %s", getString(R.string.current_car), CarUtils.getFullName(selectedAuto, this));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        PreferenceEnum pe = PreferenceEnum.getEnum(fragmentName);
        if (pe != null) {
            return true;
        }
        return super.isValidFragment(fragmentName);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Below ICE_CREAM_SANDWICH the adapter is never set at all, so the list has no adapter on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Rebuilds the adapter as a PreferencesHeaderAdapter over the incoming header objects,
            // so that adapter must hold only Header items. Except in the CARDR variant, each
            // header titled by a resource id has its title resolved now and coloured white on the
            // dark theme or black on the light one. titleRes is then cleared to 0 so the coloured
            // title text is the one shown.
            boolean changeColor = true;
            if (VariantsEnum.getVariantsEnum() != VariantsEnum.CARDR) {
                changeColor = true;
            } else {
                changeColor = false;
            }
            Header header = null;
            List<Header> targetlist = new ArrayList<Header>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                header = (Header) adapter.getItem(i);
                if (header.titleRes != 0 && changeColor) {
                    SpannableString ss = new SpannableString(getResources().getString(header.titleRes));
                    ForegroundColorSpan titleColorSpan = (LocalizedActivity.isDarkTheme(this)) ? new ForegroundColorSpan(Color.WHITE) : new ForegroundColorSpan(Color.BLACK);
                    ss.setSpan(titleColorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    header.title = ss;
                    header.titleRes = 0;
                }
                targetlist.add(header);
            }
            super.setListAdapter(new PreferencesHeaderAdapter(this, targetlist));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Summaries are rebuilt only on the header UI. The refresh below casts the current
        // adapter, so it must be an ArrayAdapter.
        if (!isSimplePreferences(this))
            generateSummary();
        if (getListAdapter() != null) {
            ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
        }

        // A change to units or uk_gallon also makes BaseContext recompute its metric settings from
        // the application context.
        if (key.equals("units") || key.equals("uk_gallon")) {
            BaseContext.updateMetric(getApplicationContext());
        }

    }

    /**
     * Determines whether the simplified settings UI should be shown, which is
     * the case on devices older than Honeycomb.
     *
     * @param context The context for this.
     */
    private static boolean isSimplePreferences(Context context) {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public void sendMessage() throws IOException {

        // Passes Logger.getAll's text to SupportSenderMail.sendEmail along with "App Log". It
        // depends on context being set in onCreate, and an IOException from the send is passed to
        // the caller.
        SupportSenderMail.sendEmail(this, "", "App Log", Logger.getAll(context.getApplicationContext()));
    }

    private String getDeveloperSummary() {

        return "";
    }

    private boolean getConnectionPreference() {

        String namePref = "connection_mode";
        // True when connection_mode (default "1") is 0, 1 or 2; any other code gives false.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(namePref, "1").equalsIgnoreCase("0")
                || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(namePref, "1").equalsIgnoreCase("2")
                || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(namePref, "1").equalsIgnoreCase("1");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once a direction is locked in, further moves skip tracking and go straight to normal
        // dispatch, so the swipe handler runs only once per gesture, on the move that locks the
        // direction.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return super.dispatchTouchEvent(ev);
        }

        final float x = ev.getX();
        final float y = ev.getY();

        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    checkStartScroll(x, y);
                }
                break;

            // A new gesture records its start point and clears any earlier direction.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // When a direction is set, the Scroll handler is tried first, and the event reaches the
        // framework only if the handler returns false. A rightward swipe therefore closes the
        // screen without the views seeing that move.
        if (mTouchState != TOUCH_STATE_REST) {
            if (dispath(mTouchState) || super.dispatchTouchEvent(ev)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    // Detects a swipe: more than 30 px along one axis with less than 20 px drift on the other.
    private void checkStartScroll(float x, float y) {

        // Both distances are measured from the ACTION_DOWN point and truncated to ints. Example: a
        // move from (100,200) to (140,210) gives xDiff 40 and yDiff 10, so the state becomes
        // SCROLLING_RIGHT. A move to (140,230) gives yDiff 30, so the state stays REST and later
        // moves are checked again. A tie goes to the vertical branch, where it can never pass, so
        // an exact diagonal never locks a direction.
        final int xDiff = (int) Math.abs(x - mLastMotionX);
        final int yDiff = (int) Math.abs(y - mLastMotionY);

        final boolean xMoved = Math.max(xDiff, yDiff) > 30;

        if (xMoved) {
            if (xDiff > yDiff) {
                if (yDiff < 20) {
                    if ((x - mLastMotionX) > 0) {
                        mTouchState = TOUCH_STATE_SCROLLING_RIGHT;
                    } else {
                        mTouchState = TOUCH_STATE_SCROLLING_LEFT;
                    }
                }
            } else {
                if (xDiff < 20) {
                    if ((y - mLastMotionY) > 0) {
                        mTouchState = TOUCH_STATE_SCROLLING_DOWN;
                    } else {
                        mTouchState = TOUCH_STATE_SCROLLING_UP;
                    }
                }
            }
        }
    }

    /**
     * Maps the locked direction to its handler; REST or any unknown value returns false, which
     * lets the event through.
     */
    private boolean dispath(int touchState) {
        boolean res = false;
        switch (touchState) {
            case TOUCH_STATE_SCROLLING_RIGHT:
                res = this.ScrollRight();
                break;
            case TOUCH_STATE_SCROLLING_LEFT:
                res = this.ScrollLeft();
                break;
            case TOUCH_STATE_SCROLLING_DOWN:
                res = this.ScrollDown();
                break;
            case TOUCH_STATE_SCROLLING_UP:
                res = this.ScrollUp();
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Only a rightward swipe has an effect: it closes the screen and consumes the event. The other
     * three handlers return false and can be overridden by subclasses.
     */
    protected boolean ScrollRight() {
        this.finish();
        return true;
    }

    protected boolean ScrollLeft() {
        return false;
    }

    protected boolean ScrollDown() {
        return false;
    }

    protected boolean ScrollUp() {
        return false;
    }

    /**
     * Ties each settings header to its fragment class name and to the summary builder used for it.
     * Protocol and Car have empty names because their headers open activities and are matched by
     * header id in generateSummary.
     */
    public enum PreferenceEnum {
        Initial("com.selletra.pro.gui.preferences.ReInitConnectionPreferenceFragment"),
        Connection("com.selletra.pro.gui.preferences.ConnectionPreferenceFragment"),
        Protocol(""),
        Car(""),
        Localization("com.selletra.pro.gui.preferences.LocalizationPreferenceFragment"),
        GPS("com.selletra.pro.gui.preferences.GPSPreferenceFragment"),
        Developer("com.selletra.pro.gui.preferences.DeveloperPreferenceFragment"),
        Log("com.selletra.pro.gui.preferences.LogPreferenceFragment"),
        User("com.selletra.pro.gui.preferences.UserPreferenceFragment"),
        Plugins("com.selletra.pro.gui.preferences.PluginsPreferenceFragment"),
        Guide("com.selletra.pro.gui.preferences.GuidePreferenceFragment"),
        Permissions("com.selletra.pro.gui.preferences.PermissionPreferenceFragment");
        private final String name;

        PreferenceEnum(String s) {
            name = s;
        }

        /**
         * Linear search by exact class-name match that returns null when nothing matches. A search
         * for "" returns Protocol, the first entry with an empty name.
         */
        public static PreferenceEnum getEnum(String value) {
            for (PreferenceEnum pe : PreferenceEnum.values()) {
                if (pe.getName().equals(value)) {
                    return pe;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        /**
         * Dispatches to the activity's private summary builders. Plugins, Guide and Permissions
         * have no case and get an empty string, and Initial and Developer also get an empty string
         * from their builders.
         */
        public String getSum(SettingsActivity settingsActivity) {
            String g = "";
            switch (this) {
                case Initial:
                    g = settingsActivity.InitialSummary();
                    break;
                case Connection:
                    g = settingsActivity.connectionPreferenceSummary();
                    break;
                case Protocol:
                    g = settingsActivity.getProtocolSummary();
                    break;
                case Car:
                    g = settingsActivity.getAutoDsc();
                    break;
                case Localization:
                    g = settingsActivity.getUnitsSummary();
                    break;
                case GPS:
                    g = settingsActivity.getGPSSummary();
                    break;
                case Log:
                    g = settingsActivity.getDebugSummary();
                    break;
                case User:
                    g = settingsActivity.getEmailSummary();
                    break;
                case Developer:
                    g = settingsActivity.getDeveloperSummary();
                    break;
            }
            return g;
        }

    }

}
