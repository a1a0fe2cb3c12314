/*
 * Variant that turns ads off and records, comby, full economy and overlay on, and applies its own
 * theme. On each content view it shows and restyles the toolbar image, and for gated screens it
 * covers the content and opens a subscription dialog.
 */
package com.selletra.pro.monetization.variants;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.selletra.pro.R;
import com.selletra.pro.util.WebViewPortalMap;
import com.selletra.pro.monetization.CarDrSubscrWizardDialogV2;

import java.util.Arrays;
import java.util.List;

public class CarDr extends AbsVariant {
    private final static String TAG = "CarDr_TAG";

    /**
     * The list is fixed-size, so it can't be added to at runtime. Only WebViewPortalMap is
     * gated.
     */
    private static List<Class> paidScreens = Arrays.asList(WebViewPortalMap.class);

    @Override
    public boolean isAds(Context context, String placementId) {
        return false;
    }

    /**
     * Expects root to contain test_img, iv_drawer and v_hidden_area, because findViewById returns
     * null for a missing id and the call after it would then throw.
     */
    @Override
    public void onSetContentView(FragmentActivity activity, Class reqActivityClas, View root) {
        root.findViewById(R.id.test_img).setVisibility(View.VISIBLE);
        ((ImageView) root.findViewById(R.id.test_img)).setImageResource(R.drawable.toolbar_brand_icon);
        // setPadding takes pixels, so this gives 10 px on every side rather than a density-scaled
        // size.
        root.findViewById(R.id.iv_drawer).setPadding(10, 10, 10, 10);

        // paid screens are covered and the subscription dialog is offered
        if (paidScreens.contains(reqActivityClas)) {
            View hiderView = root.findViewById(R.id.v_hidden_area);
            hiderView.setVisibility(View.VISIBLE);
            // activity is dereferenced here, so it must be non-null whenever reqActivityClas is
            // gated, and each such call creates and shows a new dialog instance.
            showSybscDialog(activity);
        }
    }

    private void showSybscDialog(FragmentActivity activity) {
        CarDrSubscrWizardDialogV2 dialog = CarDrSubscrWizardDialogV2.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "TAG");
    }

    @Override
    public int getThemeId() {
        return R.style.LightCarDR;
    }

    @Override
    public boolean isHaveRecords() {
        return true;
    }

    @Override
    public boolean isHaveComby() {
        return true;
    }

    @Override
    public boolean isFullEconomy() {
        return true;
    }

    @Override
    public boolean isHaveOverlay() {
        return true;
    }

    @Override
    public boolean isLiteEconomy() {
        return false;
    }
}
