/*
 * Holds the rate-us card. The rating bar reveals either a store-rating box or a feedback box. Each
 * button stores and saves the next reminder time in LiveContext, then calls the close listener.
 * The two factories place the card in the home_item or old_item layout.
 */
package com.selletra.pro.gui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.share.SupportSenderMail;

public class RateViewHolder extends BaseHomeViewHolder {
    /**
     * 86,400,000 ms; reminder delays are multiples, so ten days is 864,000,000 ms.
     */
    public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
    private final AppCompatRatingBar ratingBar;
    private final View doBetterBox;
    private final View actionBox;
    private final View sendRate;
    private final EditText doBetterText;
    private final View rateUsBox;
    private final View rateAtPlayMarket;
    private final View rateUsLater;
    private final View rateUsNo;
    private final View rateUsNow;
    private OnCloseEventListener closeEventListener;

    RateViewHolder(View view, int type) {
        super(view, type);
        ratingBar = view.findViewById(R.id.rate_bar);
        doBetterBox = view.findViewById(R.id.do_better_box);
        actionBox = view.findViewById(R.id.action_box);
        sendRate = view.findViewById(R.id.send_rate);
        doBetterText = view.findViewById(R.id.do_better_text);
        rateUsBox = view.findViewById(R.id.rate_us_box);
        rateAtPlayMarket = view.findViewById(R.id.rate_at_playmarket);
        rateUsLater = view.findViewById(R.id.rate_us_later);
        rateUsNo = view.findViewById(R.id.rate_us_no);
        rateUsNow = view.findViewById(R.id.rate_us_now);
        // The action box shows on any rating change, but the boxes switch only for user changes:
        // above 4.5 shows the store option, 4.5 or less the feedback form.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            actionBox.setVisibility(View.VISIBLE);
            if (fromUser) {
                if (rating > 4.5) {
                    rateAtPlayMarket.setVisibility(View.VISIBLE);
                    rateUsBox.setVisibility(View.VISIBLE);
                    doBetterBox.setVisibility(View.GONE);
                } else {
                    doBetterBox.setVisibility(View.VISIBLE);
                    rateAtPlayMarket.setVisibility(View.GONE);
                    rateUsBox.setVisibility(View.GONE);
                }
            }
        });
        // The handlers call closeEventListener without a null check, so setCloseEventListener must
        // run before any click, as HomeAdapter does on creation. Declining stores -1 as the
        // reminder time.
        rateUsNo.setOnClickListener((v) -> {
            LiveContext.getInstance().setNextReminderTime(-1);
            LiveContext.getInstance().saveContext(getContext());
            closeEventListener.onCloseRate();
        });
        // Postpones the reminder ten days from now.
        rateUsLater.setOnClickListener((v) -> {

            LiveContext.getInstance().setNextReminderTime(System.currentTimeMillis() + DAY_MILLIS * 10);
            LiveContext.getInstance().saveContext(getContext());
            closeEventListener.onCloseRate();
        });
        // Postpones 180 days, closes the card, then opens the URL from VariantsEnum with a view
        // intent.
        rateUsNow.setOnClickListener((v) -> {
            LiveContext.getInstance().setNextReminderTime(System.currentTimeMillis() + DAY_MILLIS * 180);
            LiveContext.getInstance().saveContext(getContext());

            String url = VariantsEnum.getVariantsEnum().getUrl();

            closeEventListener.onCloseRate();
            rateUsBox.getContext().
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
        });
        // Postpones 180 days and mails the rating and typed text, e.g. rating: 3.0 followed by the
        // text on the next line; the view's context must be an Activity for the cast.
        sendRate.setOnClickListener((v) -> {
            LiveContext.getInstance().setNextReminderTime(System.currentTimeMillis() + DAY_MILLIS * 180);
            LiveContext.getInstance().saveContext(getContext());

            String theme = "rating: " + ratingBar.getRating() + "\n";
            theme += doBetterText.getText().toString();
            closeEventListener.onCloseRate();
            SupportSenderMail.sendRateEmail((Activity) sendRate.getContext(), theme);
        });
    }

    /**
     * Puts the rate layout in the home_item container and hides the description line.
     */
    public static RateViewHolder generateHomeItem(ViewGroup parent, int type) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_item, parent, false);
        v.findViewById(R.id.container_home).setVisibility(View.VISIBLE);
        v.findViewById(R.id.home_item_description).setVisibility(View.GONE);

        LayoutInflater.from(parent.getContext()).inflate(R.layout.home_rate, (ViewGroup) v.findViewById(R.id.container_home), true);

        return new RateViewHolder(v, type);
    }

    /**
     * Same card in old_item, with the title set from the given string resource.
     */
    public static RateViewHolder generateOldItem(ViewGroup parent, int type, @StringRes int title) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.old_item, parent, false);
        v.findViewById(R.id.container_home).setVisibility(View.VISIBLE);
        LayoutInflater.from(parent.getContext()).inflate(R.layout.home_rate, (ViewGroup) v.findViewById(R.id.container_home), true);

        ((TextView) v.findViewById(R.id.home_item_title)).setText(title);
        return new RateViewHolder(v, type);
    }

    public void setCloseEventListener(OnCloseEventListener closeEventListener) {
        this.closeEventListener = closeEventListener;
    }

    public interface OnCloseEventListener {
        void onCloseRate();
    }
}
