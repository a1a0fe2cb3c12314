/*
 * Shows a promotional wizard step with two buttons, each opening a purchase link from string
 * resources in whatever app handles viewing it; if no app can view the link, the tap does nothing.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;

public class AdapterPromoWizardFragment extends WizardFragment {

    private View btnAmazon;
    private View btnShop;

    public static AdapterPromoWizardFragment newInstance() {

        Bundle args = new Bundle();

        AdapterPromoWizardFragment fragment = new AdapterPromoWizardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater
                                         inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragent_promo_wizard, container, false);
        btnAmazon = view.findViewById(R.id.btn_promo_amazon);
        btnShop = view.findViewById(R.id.btn_promo_shop);

        // The link is read from resources at tap time through getActivity(), so the fragment must
        // still be attached when a button is tapped.
        btnAmazon.setOnClickListener(v -> openUrl(getActivity().getResources().getString(R.string.purchase_url_amazon)));
        btnShop.setOnClickListener(v -> openUrl(getActivity().getResources().getString(R.string.purchase_url)));
        return view;
    }

    /**
     * Builds an ACTION_VIEW intent from the URL and starts it only when resolveActivity finds a
     * handler, so a device with no matching app doesn't throw ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (openUrlIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(openUrlIntent);
        }
    }

}
