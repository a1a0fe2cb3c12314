/*
 * Hosts one ADView inflated from ad_simple and, each time the fragment resumes, looks up the
 * advertising named in its arguments under NAME_ADS_KEY through AdHelper. It then hands that
 * record's key to the view, which looks the record up again.
 */
package com.selletra.pro.monetization;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.R;

public class ADFragment extends Fragment {

    public static String NAME_ADS_KEY = "name_ads_key";
    ADView content;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        content = (ADView) inflater.inflate(R.layout.ad_simple, container, false);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // Skipped when arguments are absent, lack the key, or onCreateView has not yet set
        // content.
        if (bundle != null && bundle.containsKey(NAME_ADS_KEY) && content != null){
            Advertising ad = AdHelper.getInstance().getAdvertising(bundle.getString(NAME_ADS_KEY));
            content.setAdvertising(ad.getKey());
        }
    }
}
