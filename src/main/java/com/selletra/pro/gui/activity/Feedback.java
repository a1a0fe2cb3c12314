/*
 * Page 7 of the setup wizard, offering ways to give feedback. Back opens SetUp and next opens
 * UnitType; each one finishes this page before calling the base method, so wizard pages do not
 * pile up on the stack. Three text views become clickable: one composes an email, and the other
 * two open the online user guide and community links.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selletra.pro.R;

public class Feedback extends WizardBase {

    @Override
    protected void back() {
        startActivity(new Intent(this, SetUp.class));
        finish();
        super.back();
    }

    @Override
    protected void next() {
        startActivity(new Intent(this, UnitType.class));
        finish();
        super.next();
    }

    @Override
    protected String getCurrentPageNumber() {
        // Returned as text for WizardBase to display or compare, not as a number.
        return "7";
    }

    private void sendMail(){
        // The recipient is empty and only the subject is fixed, so createMail decides where the
        // message goes.
        createMail("", "AutoTune Pro feedback");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_contacts);
        initBottomBox();
        TextView emailTv = (TextView) findViewById(R.id.wizard_feedback_view);
        // Tapping the span opens the mail composer. setClickableText attaches it to the email
        // caption.
        ClickableSpan emailSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                sendMail();
            }
        };
        setClickableText(emailTv, emailSpan, R.string.email_caps);

        TextView userGuide = (TextView) findViewById(R.id.wizard_guid_dialog_online_g);
        ClickableSpan guide = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                openLink(R.string.link_user_guide_online);
            }
        };
        setClickableText(userGuide, guide, R.string.user_guide_online);

        TextView forum = (TextView) findViewById(R.id.wizard_guid_dialog_forum);
        ClickableSpan forumSC = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                openLink(R.string.link_community);
            }
        };
        setClickableText(forum, forumSC, R.string.community);

    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through back(), so it returns to SetUp the same way as the
        // wizard's back control.
        back();
    }
}
