/*
 * Shows one informational wizard page built from fragment arguments: a header, an image and up to
 * three description texts. newInstance packs the values into the arguments bundle, and
 * onCreateView reads them back and fills the layout. Any text that is null is hidden, and so is
 * the image when its resource id is not positive.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.VariantsHelper;

public class InfoWizardFragment extends WizardFragment{

    public static final String HEADER = "header";
    public static final String DESCRIPTION1 = "description1";
    public static final String DESCRIPTION2 = "description2";
    public static final String DESCRIPTION3 = "description3";
    public static final String DRAWABLE = "drawable";
    public static final String TAG_ADS = "tag_ads";


    /**
     * The descriptions are stored as CharSequence, so styled or linked text keeps its spans in the
     * bundle. Passing null for a text, or 0 for drawable, hides that view on the page.
     */
    public static InfoWizardFragment newInstance(String header, @DrawableRes int drawable, CharSequence description1, CharSequence description2, CharSequence description3, String tagAds) {
        Bundle bundle = new Bundle();
        bundle.putString(HEADER, header);
        bundle.putInt(DRAWABLE, drawable);
        bundle.putCharSequence(DESCRIPTION1, description1);
        bundle.putCharSequence(DESCRIPTION2, description2);
        bundle.putCharSequence(DESCRIPTION3, description3);
        bundle.putCharSequence(TAG_ADS, tagAds);
        InfoWizardFragment fragment = new InfoWizardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String header = getArguments().getString(HEADER);
        Log.e("Wizard", "info fragment " + header);
        int drawable = getArguments().getInt(DRAWABLE);
        CharSequence description1 = getArguments().getCharSequence(DESCRIPTION1);
        CharSequence description2 = getArguments().getCharSequence(DESCRIPTION2);
        CharSequence description3 = getArguments().getCharSequence(DESCRIPTION3);
        getArguments().getString(TAG_ADS);

        View view = inflater.inflate(R.layout.fragment_info_wizard, container, false);
        TextView wizardHeader = ((TextView) view.findViewById(R.id.wizard_header));
        TextView wizardDescription1 = ((TextView) view.findViewById(R.id.wizard_desc1));
        TextView wizardDescription2 = ((TextView) view.findViewById(R.id.wizard_desc2));
        TextView wizardDescription3 = ((TextView) view.findViewById(R.id.wizard_desc3));
        ImageView image = (ImageView) view.findViewById(R.id.wizard_image);

        setText(wizardHeader, header);
        setText(wizardDescription1, description1);
        setText(wizardDescription2, description2);
        setText(wizardDescription3, description3);
        setImage(image, drawable);
        return view;
    }

    private void setUpAd(ADView adView, String tagAds) {
        // Advertising keys are looked up by the tag and set only when the current variant reports
        // that it has ads.
        if (VariantsHelper.getCurrentVariant().isAds()) {
            adView.setAdvertising(AdHelper.getInstance().getAdvertisingKeys(tagAds));
        }

    }

    private void setImage(ImageView image, int drawableResource) {
        // A value of 0 or below is treated as no image, and the view is set to GONE so it takes no
        // space in the layout.
        if (drawableResource > 0) {
            image.setImageResource(drawableResource);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    private void setText(TextView textView, CharSequence text) {
        // LinkMovementMethod lets links inside spanned text respond to taps; without it a
        // clickable span in a description would not react. A null text sets the view to GONE
        // instead.
        if (text != null) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setVisibility(View.GONE);
        }
    }



}
