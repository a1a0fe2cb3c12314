/*
 * Turns HelpUsTypes entries into clickable rows. Each row shows the entry's label resource. A tap
 * either writes a support email from the entry's subject and body or starts the entry's activity,
 * chosen by its type code. The adapter starts empty; callers add entries through the inherited
 * ArrayAdapter methods.
 */
package com.selletra.pro.gui.activity.help_us;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.share.SupportSenderMail;

public class HelpUsAdapter extends ArrayAdapter<HelpUsAdapter.HelpUsTypes> {

    /**
     * Type code 0: a tap writes an email built from title and message.
     */
    static final int EMAIL_TYPE = 0;
    /**
     * Type code 1: a tap starts the activity in intentClass.
     */
    private static final int APP_TYPE = 1;
    LayoutInflater inflater ;

    public HelpUsAdapter(@NonNull Activity activity) {
        super(activity, R.layout.help_us_item);
        inflater = activity.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call, so each row gets its own listener for the current
        // item.
        convertView = inflater.inflate(R.layout.help_us_item,parent, false);
        final HelpUsTypes helpUsTypes = getItem(position);
        // A null item leaves the inflated row with no text set and no click listener.
        if(helpUsTypes != null) {
            ((TextView)convertView.findViewById(R.id.help_us_item_text)).setText(helpUsTypes.getText());
            if(helpUsTypes.getType() == EMAIL_TYPE) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // getContext() returns the Activity given to the constructor, so the cast
                        // holds; the last argument to sendEmail is null.
                        SupportSenderMail.sendEmail((Activity) getContext(), helpUsTypes.getTitle(), helpUsTypes.getMessage(),null);
                    }
                });
            } else if(helpUsTypes.getType() == APP_TYPE) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), helpUsTypes.getIntentClass()));
                    }
                });
            }
        }
        return convertView;
    }

    enum HelpUsTypes {
        /**
         * Type 0 entries (localization, protocols, feature request) use title and message as the
         * email subject and body; type 1 entries (test, donate) use only intentClass.
         */
        TEST_NEW_FEATURE(R.string.help_test, 0, 1, "", "", NewFeatureActivity.class)
        , LOCALIZATION(R.string.help_localization, 0, 0, "OBD LOCALIZATION", "I can help translate into ...", HelpUsTypes.class )
        , SEND_PROTOCOLS(R.string.help_protocols, 0, 0, "OBD PROTOCOLS", "I have protocol description for ...", HelpUsTypes.class)
        , REQUEST_FEATURE(R.string.help_request, 0, 0, "OBD REQUEST FEATURE", "I wanna ...", HelpUsTypes.class )
        , DONATE(R.string.donate,0,1,"","",DonateActivity.class)
        ;

        @StringRes int name;
        String title;
        String message; int type;
        Class intentClass;

        // id is accepted but not stored
        HelpUsTypes(@StringRes int name, int id, int type, String title, String message, Class intentClass) {
            this.name = name; this.type = type;
            this.message = message; this.title = title;
            this.intentClass = intentClass;
        }

        public Class getIntentClass() {
            return intentClass;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the label resource kept in name, which getView shows as the row text.
         */
        public @StringRes int getText() {
            return name;
        }
    }
}
