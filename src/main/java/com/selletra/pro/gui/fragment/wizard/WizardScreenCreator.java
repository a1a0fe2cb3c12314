/*
 * Maps page tags to wizard page fragments and records which pages were already shown, using each
 * tag as a boolean key in default shared preferences. START_WIZARD and CONNECTION_WIZARD are
 * ordered tag sequences. getUnshownTags filters a sequence down to tags not yet marked, getAllTags
 * copies it whole, and createInstance builds the fragment for a tag. opened marks a tag as shown.
 * The feedback page gets clickable spans that open a link or compose a support email, attaching
 * log files when debug logging is on.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WizardScreenCreator {
    /**
     * These values are also the preference keys for the shown flag, so renaming one makes its page
     * count as unshown again.
     */
    public static final String
            BLUETOOTH_ADAPTER = "start_2",
            COMPLIANT_CAR = "start_1",
            PORT_LOCATION = "start_3",
            SETUP = "start_4",
            FEEDBACK = "start_5",
            UNITS = "start_6",
            CONNECTION_FULL = "start_7",
            CONNECTION = "start_8",
            CONNECTION_PROCESS = "start_10",
            CHOOSE_CONNECTION = "start_9",
            CONNECTION_DESCRIPTION = "start_11",
            CHOOSE_CONNECTION_SINGLE = "start_single",
            LOGIN = "start_login";

    /**
     * The array order is the order the tags are returned in. CONNECTION and
     * CHOOSE_CONNECTION_SINGLE are in neither array, but createInstance still builds them.
     */
    public static final String START_WIZARD[] = {
            BLUETOOTH_ADAPTER,
            COMPLIANT_CAR,
            PORT_LOCATION,
            SETUP,
            FEEDBACK,
            UNITS,
            CONNECTION_FULL,
            LOGIN,
    };


    public static final String CONNECTION_WIZARD[] = {
            BLUETOOTH_ADAPTER,
            CONNECTION_DESCRIPTION,
            CHOOSE_CONNECTION,
            CONNECTION_PROCESS,
    };

    private static final String
            PREFIX = "start_",
            PREFIX_ADS = "wizard_";

    /**
     * createInstance passes these as the last argument to InfoWizardFragment.newInstance for the
     * SETUP, PORT_LOCATION, COMPLIANT_CAR, FEEDBACK and CONNECTION_DESCRIPTION pages.
     */
    public static final String
            BLUETOOTH_ADAPTER_ADS = PREFIX_ADS + "BLUETOOTH_ADAPTER",
            COMPLIANT_CAR_ADS = PREFIX_ADS + "COMPLIANT_CAR",
            PORT_LOCATION_ADS = PREFIX_ADS + "PORT_LOCATION",
            SETUP_ADS = PREFIX_ADS + "SETUP",
            FEEDBACK_ADS = PREFIX_ADS + "FEEDBACK",
            UNITS_ADS = PREFIX_ADS + "UNITS",
            CONNECTION_FULL_ADS = PREFIX_ADS + "CONNECTION_FULL",
            CONNECTION_ADS = PREFIX_ADS + "CONNECTION",
            CONNECTION_PROCESS_ADS = PREFIX_ADS + "CONNECTION_PROCESS",
            CHOOSE_CONNECTION_ADS = PREFIX_ADS + "CHOOSE_CONNECTION",
            CONNECTION_DESCRIPTION_ADS = PREFIX_ADS + "CONNECTION_DESCRIPTION";

    /**
     * A tag counts as shown only after opened has stored true under it. Missing keys read as
     * false, so with no flags stored every tag comes back, in input order.
     */
    public static ArrayList<String> getUnshownTags(Context context, String[] tags) {
        ArrayList<String> result = new ArrayList<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        for (String tag : tags) {
            if (!pref.getBoolean(tag, false)) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Returns null for any tag the switch does not handle, so callers must check for it. A null
     * tag throws NullPointerException in the string switch.
     */
    public static WizardFragment createInstance(Context context, String tag) {
        WizardFragment fragment;

        switch (tag) {

            case SETUP: {
                String title = context.getString(R.string.wizard_guid_second_header);
                String description = context.getString(R.string.wizard_guid_second);
                // Pages without a picture pass 0 where PORT_LOCATION and COMPLIANT_CAR pass a
                // drawable ID, and pass null for the unused text slots.
                fragment = InfoWizardFragment.newInstance(title, 0, description, null, null, SETUP_ADS);
                break;
            }

            case PORT_LOCATION: {
                String title = context.getString(R.string.wizard_guid_first_header);
                String description = context.getString(R.string.wizard_guid_first);
                String expandText = context.getString(R.string.wizard_guid_first_expand);
                int image = R.drawable.guideb;
                fragment = InfoWizardFragment.newInstance(title, image, description, expandText, null, PORT_LOCATION_ADS);
                break;
            }

            case COMPLIANT_CAR: {
                String title = context.getString(R.string.wizard_desc_first_header);
                String description = context.getString(R.string.wizard_desc_first);
                String expandText = context.getString(R.string.wizard_desc_first_expand);
                int image = R.drawable.car;
                fragment = InfoWizardFragment.newInstance(title, image, description, expandText, null, COMPLIANT_CAR_ADS);
                break;
            }

            case BLUETOOTH_ADAPTER: {
                fragment = AdapterPromoWizardFragment.newInstance();
                break;
            }

            case FEEDBACK: {
                String title = context.getString(R.string.wizard_guid_feedback_header);
                // Each feedback line is a tab-indented lead-in with a linked phrase appended;
                // createClickableText puts the span only on the appended phrase.
                CharSequence clickableText = createClickableText("\t" + context.getString(R.string.wizard_guid_third_1), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Uses the clicked view's context because createMail needs an Activity. If
                        // the context is not an Activity, the click does nothing.
                        Context context = view.getContext();
                        if (context instanceof Activity) {
                            WizardScreenCreator.createMail((Activity) context, "", "AutoTune Pro feedback");
                        }
                    }
                }, context.getString(R.string.email_caps));

                CharSequence clickableText2 = createClickableText("\t" + context.getString(R.string.wizard_guid_feedback_online_1), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openLink(view.getContext(), R.string.link_user_guide_online);
                    }
                }, context.getString(R.string.user_guide_online));

                CharSequence clickableText3 = createClickableText("\t" + context.getString(R.string.wizard_guid_feedback_forum_1), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openLink(view.getContext(), R.string.link_community);
                    }
                }, context.getString(R.string.community));
                // The three clickable texts take the three text slots that other pages fill with
                // description, expand text and null.
                fragment = InfoWizardFragment.newInstance(title, 0, clickableText, clickableText2, clickableText3, FEEDBACK_ADS);
                break;
            }

            case UNITS: {
                fragment = MeasurementUnitsFragment.newInstance();
                break;
            }

            case CONNECTION_FULL: {
                fragment = ConnectionTypeFragment.newInstance(true);
                break;
            }

            case CONNECTION: {
                fragment = ConnectionTypeFragment.newInstance(false);
                break;
            }

            case CONNECTION_PROCESS: {
                fragment = ConnectingProcessWizardFragment.newInstance();
                break;
            }

            case CHOOSE_CONNECTION: {
                // Passes device type 0 here, while CHOOSE_CONNECTION_SINGLE passes the type read
                // from ConnectionContext.
                fragment = DeviceListWizardFragment.newInstance(0);
                break;
            }

            case CHOOSE_CONNECTION_SINGLE: {
                fragment = DeviceListWizardFragment.newInstance(ConnectionContext.getDeviceType(context));
                break;
            }

            case CONNECTION_DESCRIPTION: {
                String title = context.getString(R.string.title_pref_wizard_connect);
                String description = context.getString(R.string.connection_guide_description);
                fragment = InfoWizardFragment.newInstance(title, 0, description, null, null, CONNECTION_DESCRIPTION_ADS);
                break;
            }

            case LOGIN: {
                fragment = LoginWizardFragment.newInstance();
                break;
            }

            default:
                fragment = null;
        }

        return fragment;

    }

    /**
     * The span runs from length minus the phrase length to the end, so it covers exactly the
     * appended phrase. For example, a 10-char lead-in plus a 5-char phrase gives a span from 10 to
     * 15. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
     */
    private static CharSequence createClickableText(CharSequence text, ClickableSpan clickableSpan, String clickableText) {
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        ss.append(clickableText);
        ss.setSpan(clickableSpan, ss.length() - clickableText.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private static void openLink(Context context, int linkResource) {
        String link = context.getResources().getString(linkResource);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        // Checks for a handler first because startActivity throws ActivityNotFoundException when
        // no app can view the link; the user sees a short toast instead.
        if (i.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(i);
        } else {
            Toast.makeText(context, R.string.err_uncaught, Toast.LENGTH_SHORT).show();
        }
    }

    private static void createMail(Activity activity, String address, String subject) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // When debug logging is on, log files from Logger are attached; an IOException sends the
        // mail without them.
        boolean isDebug = pref.getBoolean("debuglog", BaseContext.DEF_PREF_DEBUG_LOG);

        if (isDebug) {
            try {
                ArrayList<Uri> uris = new ArrayList<>();
                List<Uri> logFiles = Logger.getAll(activity);
                // A null list from Logger.getAll means the mail simply has no attachments.
                if (logFiles != null) {
                    uris.addAll(logFiles);
                }
                SupportSenderMail.sendEmail(activity, address, subject, uris);
            } catch (IOException e) {
                e.printStackTrace();
                SupportSenderMail.sendEmail(activity, address, subject, null);
            }
        } else {
            SupportSenderMail.sendEmail(activity, address, subject, null);
        }
    }

    /**
     * commit writes synchronously, so a later getUnshownTags call already leaves this tag out.
     */
    public static void opened(Context context, String pageTag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(pageTag, true).commit();
    }

    /**
     * Returns a new mutable list with the tags in input order, ignoring their shown flags, unlike
     * getUnshownTags.
     */
    public static ArrayList<String> getAllTags(String[] tags) {
        ArrayList<String> allTags = new ArrayList<>();
        for (String tag : tags) {
            allTags.add(tag);
        }
        return allTags;
    }
}
