/*
 * Shows the help and support menu as a vertical list of screen keys taken from BundleViewHelper.
 * The keys in model are wrapped as a list and given to HomeAdapter. A LinearLayoutManager lays
 * them out in a RecyclerView.
 */
package com.selletra.pro.gui.activity.help_us;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.home.HomeAdapter;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.Arrays;

public class HelpUsActivity extends LocalizedActivity {

    RecyclerView helpUsList;

    /**
     * Six keys, in the order their rows appear: guide, about, contact, localization, purchase and
     * rate.
     */
    private String[] model = new String[]{BundleViewHelper.BundleViewEnum.GUIDE.getKey(), BundleViewHelper.BundleViewEnum.ABOUT.getKey()
           , BundleViewHelper.BundleViewEnum.CONTACT_US.getKey()
            , BundleViewHelper.BundleViewEnum.LOCALIZATION.getKey(),BundleViewHelper.BundleViewEnum.PURCHASE.getKey(),
            BundleViewHelper.BundleViewEnum.RATE_US_STABLE.getKey()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_us);
        helpUsList = findViewById(R.id.help_us_list);

        HomeAdapter homeAdapter = new HomeAdapter(this);
        // Arrays.asList wraps the array that model refers to at this moment; if model is later
        // pointed at a new array, the adapter does not see the change.
        homeAdapter.setModel(Arrays.asList(model));

        // LinearLayoutManager's default orientation is vertical, so the keys show as a single
        // column.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        helpUsList.setLayoutManager( mLayoutManager );
        helpUsList.setAdapter(homeAdapter);
    }

    private void updateModel() {
        if(VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES) {
            model = new String[]{BundleViewHelper.BundleViewEnum.GUIDE.getKey(), BundleViewHelper.BundleViewEnum.ABOUT.getKey()
                    , BundleViewHelper.BundleViewEnum.CONTACT_US.getKey()};
        } else {
            model = new String[]{BundleViewHelper.BundleViewEnum.GUIDE.getKey(), BundleViewHelper.BundleViewEnum.ABOUT.getKey()
                    , BundleViewHelper.BundleViewEnum.CONTACT_US.getKey()
                    , BundleViewHelper.BundleViewEnum.LOCALIZATION.getKey(),BundleViewHelper.BundleViewEnum.PURCHASE.getKey()};
        }
    }
}
