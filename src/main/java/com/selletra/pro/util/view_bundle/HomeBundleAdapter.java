/*
 * Turns a list of base bundle views into home view bundles and attaches availability rules to each
 * base bundle according to its type. Every rule is an anonymous Condition whose isAvailable reads
 * global connection or live state at call time, not when it is attached, so the result follows
 * later state changes. Null entries are skipped and types not matched in the switch get no
 * condition.
 */
package com.selletra.pro.util.view_bundle;

import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.gui.activity.home.HomeViewBundle;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBundleAdapter {
    /**
     * Output order matches input order minus nulls; an empty input yields an empty list.
     */
    ArrayList<HomeViewBundle> migrateFromBase(List<BaseBundleView> bundlesList) {
        ArrayList<HomeViewBundle> list = new ArrayList<>();

        for (BaseBundleView bundle : bundlesList) {
            if (bundle == null) {
                continue;
            }

            HomeViewBundle viewBundle = (new HomeViewBundle())
                    .generateByBaseBundle(bundle);
            // The conditions are attached to the base bundle after the home bundle has been
            // generated from it.
            setUpLifeCircle(bundle, viewBundle);
            list.add(viewBundle);
        }

        return list;
    }

    /**
     * Types with no case here keep whatever conditions they already have.
     */
    private void setUpLifeCircle(BaseBundleView bundle, HomeViewBundle localBundle) {

        switch (bundle.getType()) {
            case DYNAMIC_PARAMETERS:
            case POPULAR_COMMAND:
            case LAST_RECORDED_COMMAND:
            case LAST_OPENED_COMMAND:
            // These command-related types are visible only while the connection state is
            // CONNECTED.
            case COMBY_COMMANDS: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        return ConnectionContext.getConnectionContext().getTypeState() ==
                                ConnectionContext.TypeState.CONNECTED;
                    }
                });
                break;
            }
            case ECONOMY: {
                // Unlike the other types, ECONOMY gets an active condition rather than a
                // visibility condition, so connection state governs whether it is active, not
                // whether it is shown.
                bundle.setActiveCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        return ConnectionContext.getConnectionContext().getTypeState() ==
                                ConnectionContext.TypeState.CONNECTED;
                    }
                });
                break;
            }
            case ADS: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        // Hidden whenever the rate-us prompt is showing, so ADS and RATE_US are
                        // never available together.
                        return !LiveContext.getInstance().isShowRateUs() &&
                                VariantsHelper.getCurrentVariant().isAds();
                    }
                });
                break;
            }
            case RATE_US: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        return LiveContext.getInstance().isShowRateUs();
                    }
                });
                break;
            }
            case WARNING: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        // Shown only when the rate-us prompt is not showing and the current car is
                        // not fully filled in.
                        return !LiveContext.getInstance().isShowRateUs()
                                && !CarUtils.isCarFullyFilled(CarUtils.getCurrentCar());
                    }
                });
                break;
            }
            case FORUM: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        return LiveContext.getInstance().isShowForum();
                    }
                });
                break;
            }
            case TROUBLE_CODES: {
                bundle.setVisibilityCondition(new BaseBundleView.Condition() {
                    @Override
                    public boolean isAvailable() {
                        // The log reports only confirmed codes, while the check below also counts
                        // pending ones.
                        Log.i("troubleCodes", "check " + ConnectionContext.getConnectionContext().getTroubleCodesList().size());

                        // True if either list is non-empty; for example 0 confirmed and 2 pending
                        // codes gives 2, so the bundle is shown.
                        return (ConnectionContext.getConnectionContext().getTroubleCodesList().size()
                                + ConnectionContext.getConnectionContext().getPendingCodesList().size()) > 0;
                    }
                });
                break;
            }

        }
    }

}
